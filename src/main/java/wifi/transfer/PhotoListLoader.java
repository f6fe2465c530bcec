/*
 * ResultCallback that, once the step before it succeeds, lists the photo folder and gives the
 * caller's ListCallback MediaFile entries with local paths and device URLs. Control runs
 * openPhotoFolder, then ListFilesTask keeping ".jpg" names, then FilteredListCallback, which
 * disconnects and builds the MediaFiles. The inner listCallback then fills in paths and URLs. An
 * error at any step goes straight to callback.onError with that step's error.
 */
package wifi.transfer;

import app.remote.common.util.RxUtils;

import android.content.Context;

import java.util.List;

public class PhotoListLoader implements ResultCallback {

    public final TransferQueue queue;
    public final ListCallback callback;
    public final Context context;

    public PhotoListLoader(TransferQueue queue, ListCallback callback, Context context) {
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
        FtpManager.INSTANCE.openPhotoFolder(new ResultCallback() {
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
                        Context context = PhotoListLoader.this.context;
                        for (MediaFile file: files) {
                            // Photos are marked not remote, while the video loader marks its files
                            // remote.
                            file.remote = false;
                            // tempPath is localPath plus "~", the temporary file that downloads
                            // write and checkLocalFiles measures.
                            file.localPath = LocalPaths.photoPath(context, FileHelper.buildCachePath(file));
                            // buildCachePath puts the size before the extension: "IMG1.jpg" of
                            // 1024 bytes gives "IMG1_1024.jpg" and "IMG1_1024.jpg~". A name
                            // without a dot makes it return null, so photoPath gets null here and
                            // "null~" for the temporary name.
                            file.tempPath = LocalPaths.photoPath(context, FileHelper.buildCachePath(file) + "~");
                            String filename = file.name;
                            // Both URLs join DEVICE_ADDRESS, PHOTO_DIR and the listed name, and
                            // differ only in the T or O subfolder between them.
                            file.httpUrl = "http://" + StorageConstants.DEVICE_ADDRESS + "/" + StorageConstants.PHOTO_DIR + "/T/" + filename;
                            file.rtspUrl = "http://" + StorageConstants.DEVICE_ADDRESS + "/" + StorageConstants.PHOTO_DIR + "/O/" + filename;
                        }
                        callback.onSuccess(files);
                    }

                    @Override
                    public void onError(CameraError error) {
                        callback.onError(error);
                    }
                };
                FilteredListCallback filteredCallback = new FilteredListCallback(queue, listCallback);
                // Only names ending in .jpg, in any letter case, reach FilteredListCallback.
                RxUtils.execute(new ListFilesTask(FtpManager.INSTANCE, ".jpg", filteredCallback));
            }
        });
    }
}
