/*
 * Runnable that calls c(path) on FtpManager's shared client and reports null on success or
 * FAILED_ERROR on any exception. TransferQueue.deleteNext runs one per file with a FileDeleteStep
 * as callback.
 */
package wifi.transfer;

public class DeleteFileTask implements Runnable {

    public final FtpManager manager;
    public final String path;
    public final ResultCallback callback;

    public DeleteFileTask(FtpManager manager, String path, ResultCallback callback) {
        this.manager = manager;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        try{
            manager.ftpClient.c(path);
            callback.onResult(null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(PredefinedError.FAILED_ERROR);

        }
    }
}
