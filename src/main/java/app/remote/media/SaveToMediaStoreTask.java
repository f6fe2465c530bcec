package app.remote.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a downloaded file into the shared MediaStore. .avi files go to Movies/Drone_Video and
 * .jpg files to Pictures/Drone_Photo. Other names and missing files are skipped, but the toast is
 * still posted; a copy that fails is marked failed, and gets no toast.
 */
public class SaveToMediaStoreTask implements Runnable {
    public final DownloadClickListener listener;
    public boolean failed;

    public SaveToMediaStoreTask(DownloadClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        // Case-insensitive suffix test. No dot is required before the letters.
        if (listener.mediaFile.localPath.toLowerCase().endsWith("avi")) {
            Context context = listener.adapter.context;
            File inFile = new File(listener.mediaFile.localPath);
            if (inFile.exists()) {
                ContentValues contentValues = new ContentValues();
                String relativePath = Environment.DIRECTORY_MOVIES + File.separator + "Drone_Video";
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, inFile.getName());
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/x-msvideo");
                // MediaStore dates are in seconds and lastModified is in milliseconds, so 5000 ms
                // is stored as 5.
                contentValues.put(MediaStore.Video.Media.DATE_ADDED, inFile.lastModified() / 1000L);
                contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, inFile.lastModified() / 1000L);
                // While IS_PENDING is 1 the row is hidden from other apps as the bytes are
                // written. RELATIVE_PATH and IS_PENDING exist only from Android 10.
                contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);

                ContentResolver resolver = context.getContentResolver();
                Uri pendingUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    try (OutputStream out = resolver.openOutputStream(pendingUri);
                         InputStream in = new FileInputStream(inFile)) {
                        int nCount = 0;
                        byte[] buffer = new byte[1024];
                        // Copies in 1 KB chunks. read returns -1 at end of file, and returns 0
                        // only for a zero-length buffer, so the loop ends at end of file.
                        do {
                            nCount = in.read(buffer);
                            if (nCount > 0) {
                                out.write(buffer, 0, nCount);
                            }
                        } while (nCount > 0);
                    }
                    // Cleared so the update sets only the pending flag and the expiry, not the
                    // insert values again.
                    contentValues.clear();
                    // Now that we're finished, release the "pending" status, and allow other apps
                    // to see the file.
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                    // Drops the expiry the platform assigns to pending rows, so the finished entry
                    // is not removed later.
                    contentValues.putNull(MediaStore.Video.Media.DATE_EXPIRES);
                    resolver.update(pendingUri, contentValues, null, null);
                } catch (IOException e) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(pendingUri, null, null);
                    failed = true;
                    Log.e("Photo", "Exception:" + e.toString());
                }
            }
        } else {
            // Same steps as the video branch, using the image columns and Pictures/Drone_Photo.
            if (listener.mediaFile.localPath.toLowerCase().endsWith("jpg")) {
                Context context = listener.adapter.context;
                File inFile = new File(listener.mediaFile.localPath);
                if (inFile.exists()) {
                    ContentValues contentValues = new ContentValues();
                    String relativePath = Environment.DIRECTORY_PICTURES + File.separator + "Drone_Photo";
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, inFile.getName());
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.Images.Media.DATE_ADDED, inFile.lastModified() / 1000L);
                    contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, inFile.lastModified() / 1000L);
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

                    ContentResolver resolver = context.getContentResolver();
                    Uri pendingUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    try {
                        try (OutputStream out = resolver.openOutputStream(pendingUri);
                             InputStream in = new FileInputStream(inFile)) {
                            int nCount = 0;
                            byte[] buffer = new byte[1024];
                            do {
                                nCount = in.read(buffer);
                                if (nCount > 0) {
                                    out.write(buffer, 0, nCount);
                                }
                            } while (nCount > 0);
                        }
                        contentValues.clear();
                        // Now that we're finished, release the "pending" status, and allow other apps
                        // to see the file.
                        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                        contentValues.putNull(MediaStore.Images.Media.DATE_EXPIRES);
                        resolver.update(pendingUri, contentValues, null, null);
                    } catch (IOException e) {
                        // Don't leave an orphan entry in the MediaStore
                        resolver.delete(pendingUri, null, null);
                        failed = true;
                        Log.e("Photo", "Exception:" + e.toString());
                    }
                }
            }
        }
        // Posting through a view runs the dialog dismissal and toast on the main thread. This
        // happens even when nothing was copied; a failed copy only dismisses the dialog.
        listener.holder.downloadedImage.post(new ShowSavedToastTask(this));
    }
}
