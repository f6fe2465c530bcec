/*
 * Passes download outcomes to a media grid activity; a failure is handed to the UI thread as a
 * DownloadFailedRunnable.
 */
package app.remote.media;

import wifi.transfer.DownloadSink;

public class DownloadListener implements DownloadSink {

  public final MediaGridActivity owner;

  public DownloadListener(MediaGridActivity owner) {
    this.owner = owner;
  }

  public MediaGridActivity getActivity() {
    return owner;
  }

  public void onDownloadFailed() {
    owner.runOnUiThread(new DownloadFailedRunnable(this));
  }
}
