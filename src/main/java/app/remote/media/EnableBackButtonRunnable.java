/*
 * Re-enables the back button of the delete listener's activity, so onBackPressed and the back
 * arrow work again.
 */
package app.remote.media;

public class EnableBackButtonRunnable implements Runnable {
  public final DeleteListener listener;

  public EnableBackButtonRunnable(DeleteListener listener) {
    this.listener = listener;
  }

  @Override public void run() {
    listener.owner.leftButton.setEnabled(true);
  }
}
