/*
 * Gives delete callbacks access to a media grid activity; once deletion is done, it posts a task
 * that re-enables that activity's back button.
 */
package app.remote.media;

import wifi.transfer.FolderSink;

import app.common.util.HudHelper;

public class DeleteListener implements FolderSink {
  public final MediaGridActivity owner;

  public DeleteListener(MediaGridActivity owner) {
    this.owner = owner;
  }

  public MediaGridActivity getActivity() {
    return owner;
  }

  public void onDeleteDone() {
    HudHelper.post(new EnableBackButtonRunnable(this));
  }
}
