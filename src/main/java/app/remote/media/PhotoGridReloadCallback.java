/*
 * When a photo list operation reports, hands the activity's current items to updateItems, which
 * resets the grid, ignoring the error value it receives.
 */
package app.remote.media;

import wifi.transfer.CameraError;
import wifi.transfer.ResultCallback;

import com.velnorel.jrdevices.ui.RemotePhotoGridActivity;

public class PhotoGridReloadCallback implements ResultCallback {
  public final RemotePhotoGridActivity.MediaListListener owner;

  public PhotoGridReloadCallback(RemotePhotoGridActivity.MediaListListener owner) {
    this.owner = owner;
  }

  @Override public void onResult(CameraError cameraError) {
    owner.owner.updateItems(owner.owner.items);
  }
}
