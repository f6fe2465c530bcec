/*
 * Finishes a successful download by clearing the busy flag, rechecking local files and refreshing
 * the grid, dismissing any HUD and re-enabling back, without showing a dialog.
 */
package app.remote.media;

import wifi.transfer.TransferUtils;

public class DownloadSuccessRunnable implements Runnable {
  public final DownloadListener owner;

  public DownloadSuccessRunnable(DownloadListener owner) {
    this.owner = owner;
  }

  @Override public void run() {
    TransferUtils.setBusy(owner.owner, false);
    MediaGridActivity.scanAndRefresh(owner.owner, owner.owner.items);
    if (owner.owner.progressHud != null) {
      owner.owner.progressHud.dismiss();
    }
    owner.owner.leftButton.setEnabled(true);
  }
}
