/*
 * When a video list operation reports, hands the activity's current items to updateItems, which
 * resets the grid, ignoring the error value it receives.
 */
package app.remote.media;

import wifi.transfer.CameraError;
import wifi.transfer.ResultCallback;

import com.velnorel.jrdevices.ui.RemoteVideoGridActivity;

public class VideoGridReloadCallback implements ResultCallback {
  public final RemoteVideoGridActivity.MediaListListener owner;

  public VideoGridReloadCallback(RemoteVideoGridActivity.MediaListListener owner) {
    this.owner = owner;
  }

  @Override public void onResult(CameraError cameraError) {
    owner.owner.updateItems(owner.owner.items);
  }
}
