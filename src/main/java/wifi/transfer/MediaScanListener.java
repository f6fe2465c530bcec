/*
 * Completion listener that TransferQueue passes to MediaScannerConnection.scanFile after a
 * finished download; it only logs the path and URI.
 */
package wifi.transfer;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.v("MediaScanWork", "file " + path + " was scanned successfully: " + uri);
    }
}
