/*
 * ResultCallback that, once the step before it succeeds, lists the video folder and gives the
 * caller's ListCallback MediaFile entries with local paths and device URLs. Control runs
 * openVideoFolder, then ListFilesTask keeping ".avi" names, then FilteredListCallback, which
 * disconnects and builds the MediaFiles. The inner listCallback then fills in paths and URLs. An
 * error at any step goes straight to callback.onError with that step's error.
 */
package wifi.transfer;

import app.remote.common.util.RxUtils;

import android.content.Context;

import java.util.List;

public class VideoListLoader implements ResultCallback {

    public final TransferQueue queue;
    public final ListCallback callback;
    public final Context context;

    public VideoListLoader(TransferQueue queue, ListCallback callback, Context context) {
        this.queue = queue;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onResult(CameraError error) {
        if (error != null) {
            callback.onError(error);
            return;
        }
        FtpManager.INSTANCE.openVideoFolder(new ResultCallback() {
            @Override
            public void onResult(CameraError error) {

                if (error != null) {
                    callback.onError(error);
                    return;
                }
                ListCallback listCallback = new ListCallback() {
                    @Override
                    public void onSuccess(Object in) {
                        List<MediaFile> files = (List<MediaFile>) in;
                        Context context = VideoListLoader.this.context;
                        for (MediaFile file: files) {
                            // Videos are marked remote, while the photo loader marks its files not
                            // remote.
                            file.remote = true;
                            // tempPath is localPath plus "~". Downloads write into that temporary
                            // file, and checkLocalFiles measures it for resuming. E.g. "clip.avi"
                            // of 2048 bytes gives "clip_2048.avi" and "clip_2048.avi~".
                            file.localPath = LocalPaths.videoPath(context, FileHelper.buildCachePath(file));
                            file.tempPath = LocalPaths.videoPath(context, FileHelper.buildCachePath(file) + "~");
                            String filename = file.name;
                            // httpUrl is http on the default port under VIDEO_DIR. rtspUrl uses
                            // the rtsp scheme on port 7070, with /file/ before VIDEO_DIR. Both end
                            // with the listed name.
                            file.httpUrl = "http://" + StorageConstants.DEVICE_ADDRESS + "/" + StorageConstants.VIDEO_DIR + "/" + filename;
                            file.rtspUrl = "rtsp://" + StorageConstants.DEVICE_ADDRESS + ":7070/file/" + StorageConstants.VIDEO_DIR + "/" + filename;
                        }
                        callback.onSuccess(files);
                    }

                    @Override
                    public void onError(CameraError error) {
                        callback.onError(error);
                    }
                };
                FilteredListCallback filteredCallback = new FilteredListCallback(queue, listCallback);
                // Only names ending in .avi, in any letter case, reach FilteredListCallback; a
                // file of zero size is then dropped there.
                RxUtils.execute(new ListFilesTask(FtpManager.INSTANCE, ".avi", filteredCallback));
            }
        });
    }
}
