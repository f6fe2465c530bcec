/*
 * Result callback for scanAndRefresh: when the local file check reports, it hands the checked list
 * to updateItems, ignoring the error, so the grid reloads even on failure.
 */
package app.remote.media;

import wifi.transfer.CameraError;
import wifi.transfer.MediaFile;
import wifi.transfer.ResultCallback;

import java.util.List;

public class ReloadCallback implements ResultCallback {
  public final MediaGridActivity activity;
  public final List<MediaFile> list;

  public ReloadCallback(MediaGridActivity activity, List<MediaFile> list) {
    this.activity = activity;
    this.list = list;
  }

  @Override public void onResult(CameraError cameraError) {
    activity.updateItems(list);
  }
}
