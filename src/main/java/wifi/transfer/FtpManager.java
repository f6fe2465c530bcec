/*
 * Owns the FTP client that every task in this package shares, and runs connect, folder opening and
 * disconnect on it through RxUtils.execute. Each operation reports to a ResultCallback with null
 * for success or a PredefinedError. The loaders and chains call openVideoFolder or openPhotoFolder
 * from their onResult when the step before them succeeded. They then start listing, download or
 * delete tasks that use ftpClient directly, and those end with disconnect, so steps on the one
 * client follow each other through callbacks instead of overlapping.
 */
package wifi.transfer;

import app.remote.common.util.RxUtils;

import b.a.a.d;

public class FtpManager {

    public static final String TAG = "FtpManager";
    public static final FtpManager INSTANCE = new FtpManager();

    /**
     * Reached by the tasks as manager.ftpClient; its x field is the lock AbortTransferTask and
     * DownloadTask share, and w guards the option fields set in connect.
     */
    public d ftpClient = new d();


    public void connect(final ResultCallback callback) {
        RxUtils.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    ftpClient.a(false); // close an earlier connection, if any
                } catch (Exception e) {
                }
                try {
                    // Any failure here other than IllegalStateException ends connect with
                    // NO_DEVICE_ERROR before the login is tried.
                    ftpClient.b(StorageConstants.DEVICE_ADDRESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!(e instanceof IllegalStateException)) { // an IllegalStateException lets the login go on
                        callback.onResult(PredefinedError.NO_DEVICE_ERROR);
                        return;
                    }
                }

                // Login, both option writes and a("/1/") share one handler, so a failure in any of
                // them reports FAILED_ERROR and skips the success callback.
                try {
                    ftpClient.a("ftp", "ftp");
                    // client options are set under the client's lock
                    synchronized (ftpClient.w) {
                        ftpClient.n = 2;
                    }
                    synchronized (ftpClient.w) {
                        ftpClient.m = true;
                    }
                    ftpClient.a("/1/");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(PredefinedError.FAILED_ERROR);
                    return;
                }
                callback.onResult(null);
            }
        });
    }

    public void disconnect(ResultCallback callback) {
        // Passing null, as FilteredListCallback and TransferQueue do, queues the task without
        // anyone being told of the outcome.
        RxUtils.execute(new DisconnectTask(this, callback));
    }

    public void openVideoFolder(final ResultCallback callback) {
        RxUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same two calls as openPhotoFolder but with VIDEO_DIR; the callback gets null
                    // only if both succeed.
                    ftpClient.a("/1/");
                    ftpClient.a(StorageConstants.VIDEO_DIR);
                    callback.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(PredefinedError.FAILED_ERROR);
                }
            }
        });
    }

    public void openPhotoFolder(final ResultCallback callback) {
        RxUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ftpClient.a("/1/");
                    ftpClient.a(StorageConstants.PHOTO_DIR);
                    callback.onResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(PredefinedError.FAILED_ERROR);
                }
            }
        });
    }

}
