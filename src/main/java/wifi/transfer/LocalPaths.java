/*
 * Builds the local path of a downloaded photo or video as the given name inside a per-type folder
 * under the app's external files directory, creating that folder first.
 */
package wifi.transfer;

import android.content.Context;

import java.io.File;

/**
 * Local files of downloads, in the app's own external storage.
 */
public class LocalPaths {

    public static String photoPath(Context context, String name) {
        return path(context, StorageConstants.WIFI_PHOTO_PATH, name);
    }

    public static String videoPath(Context context, String name) {
        return path(context, StorageConstants.WIFI_VIDEO_PATH, name);
    }

    private static String path(Context context, String folder, String name) {
        File dir = new File(context.getExternalFilesDir(null), folder);
        // The result is ignored; it is false when the folder already exists.
        dir.mkdirs();
        return new File(dir, name).getPath();
    }
}
