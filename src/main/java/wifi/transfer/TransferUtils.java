/*
 * Helpers for transfer code: marks a grid activity busy and formats byte counts for display.
 */
package wifi.transfer;

import app.remote.media.MediaGridActivity;

import java.util.Locale;

public class TransferUtils {

    public static void setBusy(MediaGridActivity activity, boolean busy) {
        activity.busy = busy;
    }

    /**
     * A size in B, KB, MB or GB, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        // Trace: 3145728 gives 3072.0 KB, then one division gives "3.0 MB". Sizes beyond the GB
        // range stay in GB.
        if (size < 1024) return size + " B";
        double value = size / 1024.0;
        String units = "KMG";
        int unit = 0;
        while (value >= 1024 && unit < units.length() - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %cB", value, units.charAt(unit));
    }
}
