/*
 * Runnable that ends an in-progress transfer on FtpManager's shared client and reports to an
 * optional ResultCallback. Under the client's x lock it acts only when s is set and u is not, then
 * sets u. DownloadTask reads u under the same lock, so an abort does not also produce onFailed.
 */
package wifi.transfer;

import android.util.Log;

import b.a.a.d;

import java.io.InputStream;

public class AbortTransferTask implements Runnable {

    public final FtpManager manager;
    public final ResultCallback callback;

    public AbortTransferTask(FtpManager manager, ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Log.i(FtpManager.TAG, "abortCurrentDataTransfer");
            d client = manager.ftpClient;
            synchronized (client.x) {
                // close the running transfer's stream once and mark it aborted
                if (client.s && !client.u) {
                    InputStream stream = client.t;
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    client.u = true;
                }
            }

            // Success is reported even when no transfer was running and nothing was closed.
            if (callback != null) callback.onResult(null);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onResult(PredefinedError.FAILED_ERROR);
        }
    }
}
