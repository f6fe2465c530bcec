package wifi.transfer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class FileHelper {

    /**
     * Builds the local cache name from the remote name and size, e.g. "clip.avi" of 2048 bytes
     * gives "clip_2048.avi". A name with no dot, or one ending in a dot, gives null.
     */
    public static String buildCachePath(MediaFile file) {
        String name = new File(file.name).getName(); // only the last path component names the local file
        String[] parts = name.split("\\.(?=[^\\.]+$)"); // split the name at its last dot into base name and extension
        if (parts.length > 1) {
            return parts[0] + "_" + file.size + "." + parts[1];
        }
        return null;
    }

    /**
     * Sets downloaded and localSize for each file on an io thread, then calls back with null off
     * the main thread.
     */
    public static void checkLocalFiles(final List<MediaFile> files, final ResultCallback callback) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                for(MediaFile file: files) {
                    File localFile = new File(file.localPath);
                    File tempFile = new File(file.tempPath);

                    // The finished file is checked first, so a leftover temporary file is ignored.
                    if (localFile.exists()) {
                        file.downloaded = true;
                        file.localSize = localFile.length();
                    } else if(tempFile.exists()){
                        // the temporary file holds the part already downloaded, to resume from
                        file.localSize = tempFile.length();
                        file.resumable = true;
                    }
                }
                callback.onResult(null);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}
