/*
 * Applies one finished deletion to the grid and advances the HUD's done-of-total count, whose
 * total DeleteConfirmListener sets.
 */
package app.remote.media;

import wifi.transfer.MediaFile;

import com.velnorel.dtsdk.R;

import java.util.Locale;

public class ItemDeletedRunnable implements Runnable {
  public final DeleteListener owner;
  public final MediaFile item;

  public ItemDeletedRunnable(DeleteListener owner, MediaFile item) {
    this.owner = owner;
    this.item = item;
  }
    @Override public void run() {
      // The position is read before removal, because it is needed afterwards to drop the selection
      // flag and notify the adapter.
      final int position = owner.owner.items.indexOf(item);
      owner.owner.items.remove(item);
      owner.owner.adapter.selectedItems.delete(position);
      owner.owner.adapter.notifyItemRemoved(position);
      owner.owner.progressHud.setLabel(owner.owner.getString(R.string.media_list_deleting));
      // Counts up toward totalCount; e.g. the third of five deletions labels 3 and 5.
      owner.owner.doneCount++;
      String message = String.format(Locale.getDefault(),
          owner.owner.getString(R.string.media_list_deleted),
          owner.owner.doneCount, owner.owner.totalCount);
      owner.owner.progressHud.setDetailsLabel(message);
    }
  }
