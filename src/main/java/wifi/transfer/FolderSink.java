/*
 * Marker type for delete targets; TransferQueue and the delete chains cast it to DeleteListener.
 */
package wifi.transfer;

public interface FolderSink {
}
