package wifi.transfer;

import app.remote.common.util.RxUtils;
import app.remote.media.ItemDeletedRunnable;
import app.remote.media.DeleteListener;

import java.util.List;

public class FileDeleteStep implements ResultCallback {

    public final TransferQueue queue;
    public final FolderSink sink;
    public final MediaFile file;
    public final List<MediaFile> remaining;

    public FileDeleteStep(TransferQueue queue, FolderSink sink, MediaFile file, List<MediaFile> remaining) {
        this.queue = queue;
        this.sink = sink;
        this.file = file;
        this.remaining = remaining;
    }

    /**
     * On success the item-deleted notice is posted to the main thread. Either way the next delete
     * starts, so a failed file stays listed. remaining is the list deleteNext already shortened.
     */
    @Override
    public void onResult(CameraError error) {
        if (error == null) {
            DeleteListener listener = (DeleteListener) sink;
            RxUtils.runOnMainThread(new ItemDeletedRunnable(listener, file));
        }
        TransferQueue.deleteNext(queue, remaining, sink);
    }
}
