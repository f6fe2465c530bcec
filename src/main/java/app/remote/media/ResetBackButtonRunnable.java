/*
 * Re-enables the back button of the delete listener's activity, the same effect as
 * EnableBackButtonRunnable.
 */
package app.remote.media;

public class ResetBackButtonRunnable implements Runnable {
  public final DeleteListener owner;

  public ResetBackButtonRunnable(DeleteListener owner) {
    this.owner = owner;
  }

  @Override public void run() {
    owner.owner.leftButton.setEnabled(true);
  }
}
