/*
 * Winds up a failed download on the UI thread, where DownloadListener.onDownloadFailed posts it.
 * It clears the busy flag, rechecks the items and refreshes the grid, dismisses any HUD, shows a
 * failure message and re-enables back.
 */
package app.remote.media;

import wifi.transfer.TransferUtils;

import com.velnorel.dtsdk.R;

public class DownloadFailedRunnable implements Runnable {
  public final DownloadListener listener;

  public DownloadFailedRunnable(DownloadListener listener) {
    this.listener = listener;
  }

  @Override public void run() {
    TransferUtils.setBusy(listener.owner, false);
    MediaGridActivity.scanAndRefresh(listener.owner, listener.owner.items);
    if (listener.owner.progressHud != null) {
      listener.owner.progressHud.dismiss();
    }
    listener.owner.showMessageDialog(listener.owner, null,
        listener.owner.getString(R.string.media_list_download_failed));
    listener.owner.leftButton.setEnabled(true);
  }
}
