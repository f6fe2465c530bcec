/*
 * Marker type for download targets; TransferQueue and the download chains cast it to
 * DownloadListener.
 */
package wifi.transfer;

public interface DownloadSink {
}
