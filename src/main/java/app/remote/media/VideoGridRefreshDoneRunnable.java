/*
 * Ends a video grid refresh: dismisses any progress HUD and stops the swipe-refresh spinner of the
 * activity behind the given media list listener.
 */
package app.remote.media;

import com.velnorel.jrdevices.ui.RemoteVideoGridActivity;

public class VideoGridRefreshDoneRunnable implements Runnable {
  public final RemoteVideoGridActivity.MediaListListener owner;

  public VideoGridRefreshDoneRunnable(RemoteVideoGridActivity.MediaListListener owner) {
    this.owner = owner;
  }
    @Override public void run() {
      if (owner.owner.progressHud != null) owner.owner.progressHud.dismiss();
      owner.owner.refreshLayout.setRefreshing(false);
    }
  }
