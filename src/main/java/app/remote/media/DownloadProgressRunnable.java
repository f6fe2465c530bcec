/*
 * Moves the progress HUD's bar to the bytes done so far and shows done and total sizes, both
 * formatted by TransferUtils, in its details label.
 */
package app.remote.media;

import wifi.transfer.TransferUtils;

import com.velnorel.dtsdk.R;

public class DownloadProgressRunnable implements Runnable {
  public final DownloadListener owner;
  public final long progress;
  public final long total;

  public DownloadProgressRunnable(DownloadListener owner, long progress, long total) {
    this.owner = owner;
    this.progress = progress;
    this.total = total;
  }

  @Override public void run() {
    // Cast to int the same way DownloadStartRunnable casts the maximum, so bar and maximum use one
    // unit.
    owner.owner.progressHud.setProgress((int) progress);
    String message = String.format(owner.owner.getString(R.string.media_list_downloaded),
        TransferUtils.formatSize(progress), TransferUtils.formatSize(total));
    owner.owner.progressHud.setDetailsLabel(message);
  }
}
