/*
 * Runnable that calls a(true) on FtpManager's shared client, then reports FAILED_ERROR if that
 * threw and null otherwise. The early return keeps the callback from firing twice, and a null
 * callback, as FtpManager.disconnect(null) passes, means nobody is told.
 */
package wifi.transfer;

public class DisconnectTask implements Runnable {

    public final FtpManager manager;
    public final ResultCallback callback;

    public DisconnectTask(FtpManager manager, ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            manager.ftpClient.a(true);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onResult(PredefinedError.FAILED_ERROR);
            return;
        }
        if (callback != null) callback.onResult(null);
    }
}
