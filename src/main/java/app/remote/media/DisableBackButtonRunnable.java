/*
 * Runnable that disables the back button of the activity owning the given delete listener.
 */
package app.remote.media;

public class DisableBackButtonRunnable implements Runnable {
  public final DeleteListener owner;

  public DisableBackButtonRunnable(DeleteListener owner) {
    this.owner = owner;
  }

  @Override public void run() {
    owner.owner.leftButton.setEnabled(false);
  }
}
