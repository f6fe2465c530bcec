/*
 * ResultCallback that starts deleting a list of photos once the step before it succeeds. It calls
 * openPhotoFolder, then on success posts DisableBackButtonRunnable to the main thread and hands
 * the list to TransferQueue.deleteNext. An error at either step calls onDeleteDone on the sink,
 * cast to DeleteListener, and nothing is deleted.
 */
package wifi.transfer;

import app.remote.common.util.RxUtils;
import app.remote.media.DisableBackButtonRunnable;
import app.remote.media.DeleteListener;

import java.util.List;

public class PhotoDeleteChain implements ResultCallback {

    public final TransferQueue queue;
    public final FolderSink sink;
    public final List<MediaFile> files;

    public PhotoDeleteChain(TransferQueue queue, FolderSink sink, List<MediaFile> files) {
        this.queue = queue;
        this.sink = sink;
        this.files = files;
    }

    @Override
    public void onResult(CameraError error) {
        if (error != null) {
            ((DeleteListener)sink).onDeleteDone();
            return;
        }
        FtpManager.INSTANCE.openPhotoFolder(new ResultCallback() {
            @Override
            public void onResult(CameraError error) {
                if (error != null) {
                    ((DeleteListener)sink).onDeleteDone();
                } else {
                    DeleteListener listener = (DeleteListener) sink;
                    RxUtils.runOnMainThread(new DisableBackButtonRunnable(listener));
                    TransferQueue.deleteNext(queue, files, sink);
                }
            }
        });
    }
}
