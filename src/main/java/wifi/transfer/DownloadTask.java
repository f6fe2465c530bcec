package wifi.transfer;

import android.util.Log;

import b.a.a.i;

import java.io.File;

public class DownloadTask implements Runnable {

    public final FtpManager manager;
    public final String remotePath;
    public final File localFile;
    /**
     * The byte count already on disk, where the download resumes.
     */
    public final long skipSize;
    public final TransferListener listener;

    public DownloadTask(FtpManager manager, String remotePath, File localFile,
                        long skipSize, TransferListener listener) {
        this.manager = manager;
        this.remotePath = remotePath;
        this.localFile = localFile;
        this.skipSize = skipSize;
        this.listener = listener;
    }

    /**
     * a() goes to onFinish, b() to onFileStart, a(int) to onProgress. A failure goes to onFailed,
     * unless the transfer was aborted, which the abort's own callback reports.
     */
    @Override
    public void run() {
        try {

            manager.ftpClient.a(remotePath, localFile, skipSize, new i() {
                @Override
                public void a() {
                    listener.onFinish();
                }

                @Override
                public void b() {
                    listener.onFileStart();
                }

                @Override
                public void a(int downloadedSize) {
                    listener.onProgress(downloadedSize);
                }
            });

        } catch (Exception e) {
            Log.e(FtpManager.TAG, "FTPClient.download aborted or failed");
            e.printStackTrace();
            boolean aborted;
            synchronized (manager.ftpClient.x) {
                aborted = manager.ftpClient.u;
            }
            if (!aborted) listener.onFailed();
        }
    }
}
