/*
 * Robolectric tests that drive the remote photo and video grid activities against a local camera
 * device. The device serves a temporary folder as its card, reached at 127.0.0.1. The tests cover
 * listing, thumbnails, refresh, selection, rotation, downloads that skip, resume, cancel and fail,
 * saving to the album, and deletion. Each test gets a fresh device from startDevice, and
 * stopDevice stops it unless the test stopped it and cleared the field. Listing and transfers
 * finish on background threads, so tests poll with waitFor, which steps the paused main looper
 * until a condition holds.
 */
package app.remote.media;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import camera.standin.CameraDevice;
import com.bumptech.glide.request.Request;
import com.velnorel.jrdevices.ui.RemotePhotoGridActivity;
import com.velnorel.jrdevices.ui.RemoteVideoGridActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wifi.transfer.MediaFile;
import wifi.transfer.PredefinedError;
import wifi.transfer.StorageConstants;
import wifi.transfer.TransferUtils;

@RunWith(RobolectricTestRunner.class)
public class RemoteMediaGridTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File card;
  CameraDevice device;

  @Before public void startDevice() throws Exception {
    // Points the app's transfer code at loopback, where the device started below listens.
    StorageConstants.DEVICE_ADDRESS = "127.0.0.1";
    card = tmp.newFolder();
    // Made up front because write does not create parent folders, unlike jpeg.
    new File(card, "1/VIDEO").mkdirs();
    // Every test starts with one real photo, a.jpg, on the card.
    device = CameraDevice.start(card, jpeg("1/photo/a.jpg"), 3800);
  }

  @After public void stopDevice() {
    // Null when the test has already stopped the device itself.
    if (device != null) device.stop();
  }

  File jpeg(String path) throws Exception {
    File file = new File(card, path);
    file.getParentFile().mkdirs();
    // A real 40×30 JPEG, so thumbnails and listings see a decodable image.
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
    return file;
  }

  byte[] write(String path, int size) throws Exception {
    byte[] data = new byte[size];
    // Seeding with the size makes the same size always give the same bytes; they are returned so
    // tests can compare them with what was downloaded.
    new Random(size).nextBytes(data);
    Files.write(new File(card, path).toPath(), data);
    return data;
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Ten seconds, after which the assertion below fails with "timed out".
    long deadline = System.currentTimeMillis() + 10_000;
    while (true) {
      // Runs main-looper tasks due within the next 20 ms of virtual time, then checks the
      // condition. The short real sleep lets background threads make progress between rounds.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
      if (done.getAsBoolean()) return;
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      Thread.sleep(5);
    }
  }

  static <T extends MediaGridActivity> T open(Class<T> type, int count) throws Exception {
    T activity = Robolectric.buildActivity(type).setup().get();
    // Waiting for the last row's holder as well means holder calls after open find bound views.
    waitFor(() -> activity.adapter.getItemCount() == count && !activity.refreshLayout.isRefreshing()
        && holder(activity, count - 1) != null);
    return activity;
  }

  static MediaAdapter.MediaViewHolder holder(MediaGridActivity activity, int position) {
    // Null when that position is not laid out.
    return (MediaAdapter.MediaViewHolder)
        activity.recyclerView.findViewHolderForAdapterPosition(position);
  }

  static String message() {
    // Reads the message of the latest dialog, so it only works once an AlertDialog-style dialog
    // with android.R.id.message is the latest one.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
        .getText().toString();
  }

  /** Every text in the view tree, to read the HUD. */
  static String texts(View view) {
    // Each text ends in "|" and each progress bar is written as progress/max, so the HUD reads
    // like "Deleting…|2 of 2 deleted|" or "3000/3000|".
    if (view instanceof TextView) return ((TextView) view).getText() + "|";
    if (view instanceof ProgressBar) {
      return ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "|";
    }
    String all = "";
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        all += texts(((ViewGroup) view).getChildAt(i));
      }
    }
    return all;
  }

  /**
   * The photo count of 1 shows that the zero-length JPEG and the .txt file are left out. The video
   * count of 1 shows that the zero-length AVI is left out.
   */
  @Test public void listsPhotosAndVideosLoadsThumbnailsRefreshesAndShowsError() throws Exception {
    write("1/photo/empty.jpg", 0);
    write("1/photo/notes.txt", 10);
    write("1/VIDEO/c.avi", 3000);
    write("1/VIDEO/empty.avi", 0);
    RemotePhotoGridActivity photos = open(RemotePhotoGridActivity.class, 1);
    MediaFile a = photos.items.get(0);
    // Downloads are stored as name_size.ext in WiFiUFO/UFO_Photo under external files.
    String local = new File(photos.getExternalFilesDir(null),
        "WiFiUFO/UFO_Photo/a_" + new File(card, "1/photo/a.jpg").length() + ".jpg").getPath();
    assertEquals("a.jpg", a.name);
    assertFalse(a.remote);
    assertEquals(local, a.localPath);
    // Partial data goes to the local path plus "~" until complete.
    assertEquals(local + "~", a.tempPath);
    assertEquals("http://127.0.0.1/photo/T/a.jpg", a.httpUrl);
    assertEquals("http://127.0.0.1/photo/O/a.jpg", a.rtspUrl);
    // Waits until the Glide request attached to the first cell's thumbnail has completed.
    waitFor(() -> {
      Request request = (Request) holder(photos, 0).thumbnail.getTag(
          com.bumptech.glide.R.id.glide_custom_view_target_tag);
      return request != null && request.isComplete();
    });

    // A file added after opening appears only after a refresh, bringing the count to 2.
    jpeg("1/photo/b.jpg");
    photos.onRefresh();
    waitFor(() -> photos.adapter.getItemCount() == 2 && !photos.refreshLayout.isRefreshing());

    RemoteVideoGridActivity videos = open(RemoteVideoGridActivity.class, 1);
    MediaFile c = videos.items.get(0);
    assertTrue(c.remote);
    assertEquals(new File(videos.getExternalFilesDir(null), "WiFiUFO/UFO_Video/c_3000.avi").getPath(),
        c.localPath);
    assertEquals("http://127.0.0.1/VIDEO/c.avi", c.httpUrl);
    assertEquals("rtsp://127.0.0.1:7070/file/VIDEO/c.avi", c.rtspUrl);

    // With the device gone, a refresh must end the spinner and show the no-device message.
    device.stop();
    device = null;
    videos.onRefresh();
    waitFor(() -> !videos.refreshLayout.isRefreshing()
        && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertEquals(PredefinedError.NO_DEVICE_ERROR.getMessage(), message());
  }

  /**
   * Covers selection mode with nothing, one and all items selected, then checks grid columns after
   * rotation.
   */
  @Test public void selectsByTapAndAllPromptsWhenNoneAndRotates() throws Exception {
    jpeg("1/photo/b.jpg");
    ActivityController<RemotePhotoGridActivity> controller =
        Robolectric.buildActivity(RemotePhotoGridActivity.class).setup();
    RemotePhotoGridActivity activity = controller.get();
    waitFor(() -> activity.adapter.getItemCount() == 2);
    // Enters selection mode and shows the bottom bar; with nothing selected, download and delete
    // only prompt.
    activity.rightButton.performClick();
    assertTrue(activity.adapter.selectionMode);
    assertEquals(View.VISIBLE, activity.bottomView.getVisibility());
    activity.downloadButton.performClick();
    assertEquals("Please select at least one file", message());
    activity.deleteButton.performClick();
    assertEquals("Please select at least one file", message());

    waitFor(() -> holder(activity, 1) != null);
    // Tapping a thumbnail in selection mode selects that item.
    holder(activity, 0).thumbnail.performClick();
    assertEquals(Arrays.asList(activity.items.get(0)), activity.adapter.getSelectedMedia());
    waitFor(() -> holder(activity, 1).selectionButton.getVisibility() == View.VISIBLE);
    // Selecting the second item while the first is selected leaves all selected.
    holder(activity, 1).selectionButton.performClick();
    assertTrue(activity.adapter.allSelected);
    // Tapping a selected item deselects it, leaving only the second.
    holder(activity, 0).thumbnail.performClick();
    assertEquals(Arrays.asList(activity.items.get(1)), activity.adapter.getSelectedMedia());
    // Select-all toggles between all items and none.
    activity.selectAllButton.performClick();
    assertEquals(activity.items, activity.adapter.getSelectedMedia());
    activity.selectAllButton.performClick();
    assertEquals(0, activity.adapter.getSelectedMedia().size());
    activity.rightButton.performClick();
    assertFalse(activity.adapter.selectionMode);
    assertEquals(View.GONE, activity.bottomView.getVisibility());

    Configuration config = new Configuration(activity.getResources().getConfiguration());
    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(config);
    // Landscape gives 5 columns and full screen; portrait goes back to 3.
    assertEquals(5, activity.layoutManager.getSpanCount());
    assertTrue((activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    config.orientation = Configuration.ORIENTATION_PORTRAIT;
    controller.configurationChange(config);
    assertEquals(3, activity.layoutManager.getSpanCount());
  }

  @Test public void cancelsRunningDownload() throws Exception {
    // big enough to be still running when the cancel arrives
    try (RandomAccessFile big = new RandomAccessFile(new File(card, "1/VIDEO/big.avi"), "rw")) {
      // 200 << 20 is 200 MiB, set by length alone without writing data.
      big.setLength(200 << 20);
    }
    RemoteVideoGridActivity activity = open(RemoteVideoGridActivity.class, 1);
    activity.rightButton.performClick();
    activity.selectAllButton.performClick();
    activity.downloadButton.performClick();
    MediaFile file = activity.items.get(0);
    File part = new File(file.tempPath);
    long deadline = System.currentTimeMillis() + 10_000;
    // the HUD shows and back is disabled as the transfer starts
    while (activity.leftButton.isEnabled()) {
      // Tasks run one at a time, so the loop stops as soon as back is disabled, before the
      // transfer can end.
      assertTrue(System.currentTimeMillis() < deadline);
      shadowOf(getMainLooper()).runOneTask();
    }
    // Cancelling the HUD dialog aborts the download.
    ShadowDialog.getLatestDialog().cancel();
    // Back is re-enabled and the file is marked resumable once the abort is handled.
    waitFor(() -> activity.leftButton.isEnabled() && file.resumable);
    assertEquals("Download aborted", message());
    // An unchanged length 100 ms later shows writing has stopped. The part file stays short of the
    // full size, and no final file exists.
    long length = part.length();
    Thread.sleep(100);
    assertEquals(length, part.length());
    assertTrue(length < 200 << 20);
    assertFalse(new File(file.localPath).exists());
  }

  @Test public void reportsDownloadOfFileGoneFromTheCard() throws Exception {
    write("1/VIDEO/c.avi", 3000);
    RemoteVideoGridActivity activity = open(RemoteVideoGridActivity.class, 1);
    new File(card, "1/VIDEO/c.avi").delete();
    activity.rightButton.performClick();
    activity.selectAllButton.performClick();
    activity.downloadButton.performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertEquals("Download failed", message());
    assertTrue(activity.leftButton.isEnabled());
  }

  @Test public void downloadsSkippingAndResumingSavesToAlbumAndReportsFailure() throws Exception {
    // Setup covers three cases. a.jpg already has a local file holding "old", so it must be
    // skipped. b.jpg has a 1000-byte zeroed part file, so it must resume at byte 1000. c.jpg has
    // nothing local, so it downloads whole.
    byte[] b = write("1/photo/b.jpg", 300_000);
    byte[] c = write("1/photo/c.jpg", 200_000);
    File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
        "WiFiUFO/UFO_Photo");
    dir.mkdirs();
    File a = new File(dir, "a_" + new File(card, "1/photo/a.jpg").length() + ".jpg");
    Files.write(a.toPath(), "old".getBytes());
    Files.write(new File(dir, "b_300000.jpg~").toPath(), new byte[1000]);
    RemotePhotoGridActivity activity = open(RemotePhotoGridActivity.class, 3);
    activity.rightButton.performClick();
    activity.selectAllButton.performClick();
    activity.downloadButton.performClick();
    waitFor(() -> activity.items.stream().allMatch(f -> f.downloaded)
        && holder(activity, 0).downloadedImage.getDrawable() != null
        && holder(activity, 1).downloadedImage.getDrawable() != null
        && holder(activity, 2).downloadedImage.getDrawable() != null);
    assertEquals("old", new String(Files.readAllBytes(a.toPath())));
    byte[] resumed = b.clone();
    // Resuming keeps the existing 1000 zero bytes and appends the rest, so only the tail matches
    // the card.
    Arrays.fill(resumed, 0, 1000, (byte) 0);
    assertArrayEquals(resumed, Files.readAllBytes(new File(dir, "b_300000.jpg").toPath()));
    assertArrayEquals(c, Files.readAllBytes(new File(dir, "c_200000.jpg").toPath()));
    // Exactly three files means no "~" part file remains.
    assertEquals(3, dir.list().length);
    Dialog hud = ShadowDialog.getLatestDialog();
    assertFalse(hud.isShowing());
    // Picks the last item in list order that is not the skipped a.jpg. That is the last file
    // transferred, whose size the finished HUD should show as bar "size/size" and text "X of X".
    long last = activity.items.get(activity.items.get(2).name.equals("a.jpg") ? 1 : 2).size;
    String shown = texts(hud.getWindow().getDecorView());
    assertTrue(shown, shown.contains(last + "/" + last + "|")
        && shown.contains(TransferUtils.formatSize(last) + " of " + TransferUtils.formatSize(last)));
    assertTrue(activity.leftButton.isEnabled());

    ByteArrayOutputStream album = new ByteArrayOutputStream();
    // Bytes written to the provider's row end up in album; the provider is registered under the
    // "media" authority.
    shadowOf(activity.getContentResolver()).registerOutputStream(MediaProvider.ROW, album);
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    // Tapping a downloaded image copies it to the album: an insert with relative path and name, a
    // write of its bytes, then an update clearing is_pending.
    holder(activity, 0).downloadedImage.performClick();
    waitFor(() -> "The file has been saved to the album".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Pictures/Drone_Photo", MediaProvider.inserted.get("relative_path"));
    File saved = new File(activity.items.get(0).localPath);
    assertEquals(saved.getName(), MediaProvider.inserted.get("_display_name"));
    assertArrayEquals(Files.readAllBytes(saved.toPath()), album.toByteArray());
    assertEquals(0, (int) MediaProvider.updated.getAsInteger("is_pending"));

    // a cell rebound to a file no longer downloaded offers no copy to the album
    Files.delete(saved.toPath());
    // Once the local file is deleted, a refresh rebinds the cell without the downloaded marker,
    // and a click is not handled.
    activity.onRefresh();
    waitFor(() -> !activity.refreshLayout.isRefreshing() && holder(activity, 0) != null
        && holder(activity, 0).downloadedImage.getDrawable() == null);
    assertFalse(holder(activity, 0).downloadedImage.performClick());

    // With the device stopped, downloading the one item selected by the tap fails with a dialog
    // and re-enables back.
    device.stop();
    device = null;
    holder(activity, 0).thumbnail.performClick();
    activity.downloadButton.performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertEquals("Download failed", message());
    assertTrue(activity.leftButton.isEnabled());
  }

  /**
   * Deletes two of three photos after confirming and checks the card, the grid and the final HUD
   * text.
   */
  @Test public void deletesSelectionAfterConfirm() throws Exception {
    jpeg("1/photo/b.jpg");
    jpeg("1/photo/c.jpg");
    RemotePhotoGridActivity activity = open(RemotePhotoGridActivity.class, 3);
    activity.rightButton.performClick();
    waitFor(() -> holder(activity, 1) != null);
    holder(activity, 0).thumbnail.performClick();
    holder(activity, 1).thumbnail.performClick();
    String kept = activity.items.get(2).name;
    activity.deleteButton.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // doneCount reaching 2 and back being re-enabled mark the end of both deletes.
    waitFor(() -> activity.doneCount == 2 && activity.leftButton.isEnabled());
    assertEquals(Arrays.asList(kept), Arrays.asList(new File(card, "1/photo").list()));
    assertEquals(1, activity.adapter.getItemCount());
    Dialog hud = ShadowDialog.getLatestDialog();
    assertFalse(hud.isShowing());
    String shown = texts(hud.getWindow().getDecorView());
    assertTrue(shown, shown.contains("Deleting…|2 of 2 deleted|"));
  }

  /** The shared album's provider, as the host gives it. */
  public static class MediaProvider extends ContentProvider {
    /**
     * insert always returns this row, so the test's registered output stream receives the album
     * copy.
     */
    static final Uri ROW = Uri.parse("content://media/external/images/media/1");
    static ContentValues inserted, updated;

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      // Copies the values so the test reads them after insert returns.
      inserted = new ContentValues(values);
      return ROW;
    }

    @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
      // Keeps the last update, from which the test reads is_pending.
      updated = values;
      return 1;
    }

    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      return null;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public int delete(Uri uri, String where, String[] args) {
      return 0;
    }
  }
}
