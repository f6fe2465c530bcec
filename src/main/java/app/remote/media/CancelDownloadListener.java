package app.remote.media;

import wifi.transfer.AbortTransferTask;
import wifi.transfer.CameraError;
import wifi.transfer.FtpManager;
import wifi.transfer.ResultCallback;

import app.common.util.HudHelper;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.velnorel.dtsdk.R;

public class CancelDownloadListener implements DialogInterface.OnCancelListener {
  public final MediaGridActivity activity;

  public CancelDownloadListener(MediaGridActivity activity) {
    this.activity = activity;
  }

  /**
   * Replaces the download HUD with a cancel HUD and aborts off the UI thread. The cancel HUD
   * closes once the abort reports back.
   */
  @Override public void onCancel(DialogInterface dialog) {
    if (activity.progressHud != null) activity.progressHud.dismiss();
    activity.progressHud =
        HudHelper.createHud(activity, null, activity.getString(R.string.media_list_cancel_download))
            .show();
    ResultCallback callback = new ResultCallback() {
      @Override public void onResult(CameraError cameraError) {
        Log.e(">>>>>>", "cancelDownload " + cameraError);
        // The result arrives on the abort thread, so the aborted download is wound up (HUD
        // dismissed, grid rescanned, back enabled) on the UI thread.
        activity.runOnUiThread(
            new DownloadAbortedRunnable((DownloadListener) activity.downloadListener));
      }
    };
    FtpManager ftpManager = FtpManager.INSTANCE;
    // The abort runs on its own background thread, which quits once the abort has run.
    HandlerThread thread = new HandlerThread("cn.com.buildwin.ftpmanager.abort_download", -1);
    thread.start();
    new Handler(thread.getLooper()).post(new AbortTransferTask(ftpManager, callback));
    thread.quitSafely();
  }
}
