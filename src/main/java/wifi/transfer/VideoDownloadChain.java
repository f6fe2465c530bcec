/*
 * ResultCallback that calls openVideoFolder when the step before it succeeds, then starts
 * TransferQueue.downloadNext on the list. An error at either step calls onDownloadFailed on the
 * sink, cast to DownloadListener. downloadNext removes files from the list as it works through it.
 */
package wifi.transfer;

import app.remote.media.DownloadListener;

import java.util.List;

public class VideoDownloadChain implements ResultCallback {

    public final TransferQueue queue;
    public final DownloadSink sink;
    public final List<MediaFile> files;

    public VideoDownloadChain(TransferQueue queue, DownloadSink sink, List<MediaFile> files) {
        this.queue = queue;
        this.sink = sink;
        this.files = files;
    }

    @Override
    public void onResult(CameraError error) {
        if (error != null) {
            ((DownloadListener)sink).onDownloadFailed();
            return;
        }
        FtpManager.INSTANCE.openVideoFolder(new ResultCallback() {
            @Override
            public void onResult(CameraError error) {
                if (error != null) {
                    ((DownloadListener)sink).onDownloadFailed();
                } else {
                    queue.downloadNext(files, sink);
                }
            }
        });
    }
}
