package app.remote.media;

import wifi.transfer.FtpManager;
import wifi.transfer.MediaFile;
import wifi.transfer.PhotoDeleteChain;
import wifi.transfer.TransferQueue;
import wifi.transfer.VideoDeleteChain;

import app.common.util.HudHelper;

import android.content.DialogInterface;

import com.velnorel.dtsdk.R;

import java.util.List;
import java.util.Locale;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
  public final MediaGridActivity activity;
  public final List<MediaFile> items;

  public DeleteConfirmListener(MediaGridActivity activity, List<MediaFile> items) {
    this.activity = activity;
    this.items = items;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // The counts are taken now, as the delete chain empties items. The HUD update is posted, so
    // the delete chain may start before the label appears. progressHud must already exist here.
    activity.totalCount = items.size();
    activity.doneCount = 0;
    HudHelper.post(new Runnable() {
      @Override public void run() {
        String message = String.format(Locale.getDefault(),
            activity.getString(R.string.media_list_prepare_to_delete), activity.totalCount);
        activity.progressHud.setLabel(message);
        activity.progressHud.show();
      }
    });
    // items is never empty here, because confirmDelete opens the dialog only for a non-empty
    // selection. The first item's remote flag picks the video or photo chain.
    MediaFile file = items.get(0);
    if (file.remote) {
      FtpManager.INSTANCE.connect(
          new VideoDeleteChain(TransferQueue.INSTANCE, activity.deleteListener, items));
    } else {
      FtpManager.INSTANCE.connect(
          new PhotoDeleteChain(TransferQueue.INSTANCE, activity.deleteListener, items));
    }
  }
}
