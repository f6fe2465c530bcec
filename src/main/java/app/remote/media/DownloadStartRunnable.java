/*
 * Prepares the HUD for a new download by setting label and maximum, zeroing progress and showing
 * it. It disables back, which onBackPressed also honours, so the screen stays open mid-download.
 */
package app.remote.media;

public class DownloadStartRunnable implements Runnable {
  public final DownloadListener owner;
  public final String label;
  public final long maxProgress;

  public DownloadStartRunnable(DownloadListener owner, String label, long maxProgress) {
    this.owner = owner;
    this.label = label;
    this.maxProgress = maxProgress;
  }

  @Override public void run() {
    owner.owner.progressHud.setLabel(label);
    owner.owner.progressHud.setMaxProgress((int) maxProgress);
    owner.owner.progressHud.setProgress(0);
    owner.owner.progressHud.show();
    owner.owner.leftButton.setEnabled(false);
  }
}
