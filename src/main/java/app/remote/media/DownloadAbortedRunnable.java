/*
 * Winds up an aborted download on the UI thread, where CancelDownloadListener posts it once the
 * abort reports. It clears the busy flag, rechecks and refreshes the grid, dismisses the HUD,
 * reports the abort and re-enables back.
 */
package app.remote.media;

import wifi.transfer.TransferUtils;

import com.velnorel.dtsdk.R;

public class DownloadAbortedRunnable implements Runnable {
  public final DownloadListener owner;

  public DownloadAbortedRunnable(DownloadListener owner) {
    this.owner = owner;
  }
    @Override public void run() {
      TransferUtils.setBusy(owner.owner, false);
      MediaGridActivity.scanAndRefresh(owner.owner, owner.owner.items);
      if (owner.owner.progressHud != null) {
        owner.owner.progressHud.dismiss();
      }
      owner.owner.showMessageDialog(owner.owner, null,
          owner.owner.getString(R.string.media_list_download_aborted));
      owner.owner.leftButton.setEnabled(true);
    }
  }
