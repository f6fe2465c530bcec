/*
 * Mutable record for one camera media file. FilteredListCallback fills it from the listing, the
 * list loaders add paths and URLs, and FileHelper.checkLocalFiles and TransferQueue.downloadNext
 * read and update its download state.
 */
package wifi.transfer;

import java.util.Date;

public class MediaFile {
    public String name = null;
    public int type;
    /**
     * Stays -1 until set from the listing; FilteredListCallback builds entries only for non-zero
     * sizes.
     */
    public long size = -1;
    public boolean remote = false;
    public Date modifiedDate = null;
    public long localSize = 0;
    public String localPath = null;
    public String tempPath = null;
    public String httpUrl = null;
    public String rtspUrl = null;
    public boolean downloaded = false;
    public boolean resumable = false;
    public boolean selected = false;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(MediaFile.class.getName()).append(" [");
        sb.append("name=").append(name);
        String typestr = (type == 0) ? "FILE" : (type == 1) ? "DIRECTORY" : "UNKNOWN";
        sb.append(", type=").append(typestr);
        sb.append(", size=").append(size);
        sb.append(", modifiedDate=").append(modifiedDate);
        sb.append("]");
        return sb.toString();
    }
}
