package com.velnorel.jrdevices.ui;

import wifi.transfer.CameraError;
import wifi.transfer.FileHelper;
import wifi.transfer.FtpManager;
import wifi.transfer.ListCallback;
import wifi.transfer.MediaFile;
import wifi.transfer.PhotoListLoader;
import wifi.transfer.TransferQueue;

import app.common.util.HudHelper;
import app.remote.media.MediaGridActivity;
import app.remote.media.PhotoGridRefreshDoneRunnable;
import app.remote.media.PhotoGridReloadCallback;

import java.util.List;

/**
 * The grid of the camera's photos.
 */
public class RemotePhotoGridActivity extends MediaGridActivity {
  public static final String TAG = "RemotePhotoGridActivity";

  /**
   * Shows the HUD and lists the photos; MediaListListener ends the refresh.
   */
  @Override public void loadItems() {
    progressHud = HudHelper.createHud(this, null, null).show();
    FtpManager.INSTANCE.connect(
        new PhotoListLoader(TransferQueue.INSTANCE, new MediaListListener(this), this));
  }

  /**
   * Gets the listing off the UI thread.
   */
  public static class MediaListListener implements ListCallback {
    public final RemotePhotoGridActivity owner;

    public MediaListListener(RemotePhotoGridActivity owner) {
      this.owner = owner;
    }

    /**
     * Keeps the files, marks the ones already downloaded and then reloads the grid.
     */
    @Override public void onSuccess(Object result) {
      owner.items = (List<MediaFile>) result;
      FileHelper.checkLocalFiles(owner.items, new PhotoGridReloadCallback(this));
      owner.runOnUiThread(new PhotoGridRefreshDoneRunnable(this));
    }

    @Override public void onError(final CameraError error) {
      owner.runOnUiThread(new Runnable() {
        @Override public void run() {
          new PhotoGridRefreshDoneRunnable(MediaListListener.this).run();
          owner.showMessageDialog(owner, null, error.getMessage());
        }
      });
    }
  }
}
