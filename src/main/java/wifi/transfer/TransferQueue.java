/*
 * Deletes or downloads a list of MediaFiles one file at a time, and each step starts the next from
 * its completion callback. Both methods take the first file off the given list, so the caller's
 * list is used up. When the list is empty they queue a disconnect and tell the UI the batch is
 * done. Downloads write to tempPath and are renamed to localPath on finish.
 */
package wifi.transfer;

import app.remote.common.util.RxUtils;
import app.remote.media.DownloadProgressRunnable;
import app.remote.media.DownloadStartRunnable;
import app.remote.media.DownloadSuccessRunnable;
import app.remote.media.DeleteListener;
import app.remote.media.DownloadListener;
import app.remote.media.ResetBackButtonRunnable;

import android.media.MediaScannerConnection;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.List;

public class TransferQueue {

    public static final TransferQueue INSTANCE = new TransferQueue();

    /**
     * Running byte total for the current download: reset to skipSize at each file start and raised
     * by each onProgress.
     */
    public long bytesTransferred;

    public static void deleteNext(TransferQueue queue, List<MediaFile> files, final FolderSink sink) {
        if (files.size() == 0) {
            FtpManager.INSTANCE.disconnect(null);
            DeleteListener listener = (DeleteListener) sink;
            // The progress HUD is dismissed directly, while the back-button reset is posted to the
            // main thread.
            KProgressHUD hud = listener.getActivity().progressHud;
            if (hud != null) {
                hud.dismiss();
            }
            RxUtils.runOnMainThread(new ResetBackButtonRunnable(listener));
            return;
        }
        final MediaFile file = files.get(0);
        // Removing the file before its delete starts means FileDeleteStep gets the shortened list,
        // so each file is tried once even if its delete fails.
        files.remove(0);
        String filename = file.name;
        FileDeleteStep next = new FileDeleteStep(queue, sink, file, files);
        RxUtils.execute(new DeleteFileTask(FtpManager.INSTANCE, filename, next));
    }

    public final void downloadNext(final List<MediaFile> files, final DownloadSink sink) {
        if (files.size() == 0) {
            FtpManager.INSTANCE.disconnect(null);
            DownloadListener downloadListener = (DownloadListener) sink;
            downloadListener.getActivity().runOnUiThread(new DownloadSuccessRunnable(downloadListener));
            return;
        }
        final MediaFile file = files.get(0);
        files.remove(0);

        final String filename = file.name;
        final long size = file.size;
        final File localFile = new File(file.localPath);
        final File tempFile = new File(file.tempPath);
        // resumable and localSize come from FileHelper.checkLocalFiles; e.g. a 3000-byte temp file
        // gives skipSize 3000.
        boolean resume = file.resumable;
        long skipSize = 0;
        if (resume) {
            skipSize = file.localSize;
        }

        // Already downloaded files are skipped by calling downloadNext again directly with the
        // shortened list.
        if (file.downloaded) { // go to next one
            downloadNext(files, sink);
        } else {
            // Without resume, an old temp file is deleted so no stale partial data is kept.
            if (!resume) tempFile.delete();
            bytesTransferred = skipSize;
            TransferListener listener = new TransferListener() {
                @Override
                public void onFileStart() {
                    DownloadListener downloadListener = (DownloadListener) sink;
                    downloadListener.getActivity().runOnUiThread(
                            new DownloadStartRunnable(downloadListener, filename, size));
                }

                @Override
                public void onProgress(int bytes) {
                    // E.g. skipSize 3000, then chunks of 500 and 700, shows totals 3500 and 3700
                    // against size.
                    long total = bytesTransferred += bytes;
                    DownloadListener downloadListener = (DownloadListener) sink;
                    downloadListener.getActivity().runOnUiThread(
                            new DownloadProgressRunnable(downloadListener, total, size));
                }

                @Override
                public void onFinish() {
                    // move the finished temporary file into place and let the media scanner see it
                    if (tempFile.renameTo(localFile)) {
                        MediaScannerConnection.scanFile(((DownloadListener) sink).getActivity().getApplicationContext(),
                                new String[]{localFile.getAbsolutePath()}, null, new MediaScanListener());
                    }
                    downloadNext(files, sink);
                }

                @Override
                public void onFailed() {
                    ((DownloadListener) sink).onDownloadFailed();
                }
            };
            RxUtils.execute(new DownloadTask(FtpManager.INSTANCE,
                    filename, tempFile, skipSize, listener));
        }
    }

}
