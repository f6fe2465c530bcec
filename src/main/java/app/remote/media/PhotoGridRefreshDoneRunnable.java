/*
 * Ends a photo grid refresh: dismisses any progress HUD and stops the swipe-refresh spinner of the
 * activity behind the given media list listener.
 */
package app.remote.media;

import com.velnorel.jrdevices.ui.RemotePhotoGridActivity;

public class PhotoGridRefreshDoneRunnable implements Runnable {
  public final RemotePhotoGridActivity.MediaListListener owner;

  public PhotoGridRefreshDoneRunnable(RemotePhotoGridActivity.MediaListListener owner) {
    this.owner = owner;
  }
    @Override public void run() {
      if (owner.owner.progressHud != null) owner.owner.progressHud.dismiss();
      owner.owner.refreshLayout.setRefreshing(false);
    }
  }
