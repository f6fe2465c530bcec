package com.velnorel.jrdevices.ui;

import wifi.transfer.CameraError;
import wifi.transfer.FileHelper;
import wifi.transfer.FtpManager;
import wifi.transfer.ListCallback;
import wifi.transfer.MediaFile;
import wifi.transfer.TransferQueue;
import wifi.transfer.VideoListLoader;

import app.common.util.HudHelper;
import app.remote.media.MediaGridActivity;
import app.remote.media.VideoGridRefreshDoneRunnable;
import app.remote.media.VideoGridReloadCallback;

import java.util.List;

/**
 * The grid of the camera's videos.
 */
public class RemoteVideoGridActivity extends MediaGridActivity {
  public static final String TAG = "RemoteVideoGridActivity";

  /**
   * Shows the HUD and lists the videos; MediaListListener ends the refresh.
   */
  @Override public void loadItems() {
    progressHud = HudHelper.createHud(this, null, null).show();
    FtpManager.INSTANCE.connect(
        new VideoListLoader(TransferQueue.INSTANCE, new MediaListListener(this), this));
  }

  /**
   * Gets the listing off the UI thread.
   */
  public static class MediaListListener implements ListCallback {
    public final RemoteVideoGridActivity owner;

    public MediaListListener(RemoteVideoGridActivity owner) {
      this.owner = owner;
    }

    /**
     * Keeps the files, marks the ones already downloaded and then reloads the grid.
     */
    @Override public void onSuccess(Object result) {
      owner.items = (List<MediaFile>) result;
      FileHelper.checkLocalFiles(owner.items, new VideoGridReloadCallback(this));
      owner.runOnUiThread(new VideoGridRefreshDoneRunnable(this));
    }

    @Override public void onError(final CameraError error) {
      owner.runOnUiThread(new Runnable() {
        @Override public void run() {
          new VideoGridRefreshDoneRunnable(MediaListListener.this).run();
          owner.showMessageDialog(owner, null, error.getMessage());
        }
      });
    }
  }
}
