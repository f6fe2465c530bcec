/*
 * Sits between ListFilesTask and the list loaders: it turns the raw listing into MediaFile
 * objects, drops zero-size entries and forwards the new list to the delegate. Both success and
 * error queue a disconnect before the delegate runs, so each listing ends the FTP session.
 */
package wifi.transfer;

import b.a.a.l;

import java.util.ArrayList;
import java.util.List;

public class FilteredListCallback implements ListCallback {

    public final ListCallback delegate;

    public FilteredListCallback(TransferQueue queue, ListCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(Object in) {
        List<l> result = (List<l>) in;
        FtpManager.INSTANCE.disconnect(null);
        List<MediaFile> files = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            l file = result.get(i);
            long fileSize = file.d;
            if (fileSize != 0){ // don't show empty media file
                MediaFile mediaFile = new MediaFile();
                // The entry's e, a, c and d fields become type, name, modifiedDate and size;
                // remote, paths and URLs are left for the delegate to fill.
                mediaFile.type = file.e;
                mediaFile.name = file.a;
                mediaFile.modifiedDate = file.c;
                mediaFile.size = fileSize;
                files.add(mediaFile);
            }
        }
        delegate.onSuccess(files);
    }

    @Override
    public void onError(CameraError error) {
        FtpManager.INSTANCE.disconnect(null);
        delegate.onError(error);
    }
}
