/*
 * Sorts media files by descending position in the activity's items; e.g. positions 2 and 5 compare
 * as 5 - 2 = 3, so the file at 5 comes first.
 */
package app.remote.media;

import wifi.transfer.MediaFile;

import java.util.Comparator;

public class IndexComparator implements Comparator<MediaFile> {
  public final MediaGridActivity activity;

  public IndexComparator(MediaGridActivity activity) {
    this.activity = activity;
  }

  @Override public int compare(MediaFile o1, MediaFile o2) {
    int index1 = activity.items.indexOf(o1);
    int index2 = activity.items.indexOf(o2);
    return index2 - index1;
  }
}
