/*
 * Runnable that reads the listing from FtpManager's shared client through a() and passes it to the
 * callback. When suffix is set it keeps only entries whose name field a ends with it, ignoring
 * case; a null suffix keeps all. Any exception, including one from a null entry name, becomes
 * onError(FAILED_ERROR).
 */
package wifi.transfer;

import b.a.a.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListFilesTask implements Runnable {

    public final FtpManager manager;
    public final String suffix;
    public final ListCallback callback;

    public ListFilesTask(FtpManager manager, String suffix, ListCallback callback) {
        this.manager = manager;
        this.suffix = suffix;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            l[] ftpFiles = manager.ftpClient.a();
            List<l> filteredFiles = new ArrayList<>();
            if (suffix != null) {
                for (l file : ftpFiles) {
                    // E.g. suffix ".avi" keeps both "clip.avi" and "CLIP.AVI".
                    if (file.a.toLowerCase().endsWith(suffix.toLowerCase())) {
                        filteredFiles.add(file);
                    }
                }
            } else {
                // Arrays.asList returns a fixed-size list backed by the array.
                filteredFiles = Arrays.asList(ftpFiles);
            }
            callback.onSuccess(filteredFiles);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(PredefinedError.FAILED_ERROR);
        }
    }
}
