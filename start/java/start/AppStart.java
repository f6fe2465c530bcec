package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.remote.media.MediaGridActivity;
import camera.standin.CameraDevice;
import com.raltavex.moili.MainActivity;
import com.velnorel.jrdevices.ui.RemotePhotoGridActivity;
import com.velnorel.jrdevices.ui.RemoteVideoGridActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import wifi.transfer.MediaFile;
import wifi.transfer.StorageConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as its users run it, under Robolectric (the Android host): launches MainActivity
 * and plays Dart's part with the steps in -Dcalls, separated by ';' (see README.md). The camera
 * device stand-in serves -Dcard (a folder holding 1/photo and 1/VIDEO; by default a sample card)
 * on 127.0.0.1; the shared album is a folder (the host's media provider).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  private ActivityController<? extends MediaGridActivity> screenController;
  private MediaGridActivity screen;
  private String shownHud = "";
  private Dialog shownDialog;
  private int shownToasts;

  @Test
  public void run() throws Exception {
    StorageConstants.DEVICE_ADDRESS = "127.0.0.1";
    File picture = File.createTempFile("frame", ".jpg");
    writeJpeg(picture, Color.BLUE);
    if (System.getProperty("picture") != null) picture = new File(System.getProperty("picture"));
    String card = System.getProperty("card");
    CameraDevice device = CameraDevice.start(card != null ? new File(card) : sampleCard(),
        picture, Integer.getInteger("voltage", 3800));
    Album.folder = Files.createTempDirectory("album").toFile();
    Robolectric.setupContentProvider(Album.class, "media");
    try {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
      int printed = 0;
      for (String step : System.getProperty("calls", "").split(";")) {
        String[] words = step.trim().split("\\s+");
        if (words[0].isEmpty()) continue;
        System.out.println("> " + step.trim());
        if (words[0].equals("view")) {
          activity.createPlatformView(words[1], Integer.parseInt(words[2]), new HashMap<String, Object>());
          System.out.println("view " + words[2] + " created");
        } else if (words[0].equals("dispose")) {
          activity.disposePlatformView(Integer.parseInt(words[1]));
          System.out.println("view " + words[1] + " disposed");
        } else if (words[0].equals("wait")) {
          run(Long.parseLong(words[1]));
        } else if (words[0].equals("screen")) {
          Class<? extends MediaGridActivity> type = words[1].equals("RemoteVideoGridActivity")
              ? RemoteVideoGridActivity.class : RemotePhotoGridActivity.class;
          screenController = Robolectric.buildActivity(type).setup();
          screen = screenController.get();
          awaitItems();
        } else if (words[0].equals("refresh")) {
          // a pull, as SwipeRefreshLayout ends one: refreshing shown, then its refresh listener
          screen.refreshLayout.setRefreshing(true);
          Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
          listener.setAccessible(true);
          ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.refreshLayout)).onRefresh();
          awaitItems();
        } else if (words[0].equals("rotate")) {
          // the phone turned: the grid's activity handles orientation|screenSize itself
          RuntimeEnvironment.setQualifiers(words[1].equals("land") ? "+land" : "+port");
          screenController.configurationChange();
          boolean fullscreen = (screen.getWindow().getAttributes().flags
              & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
          System.out.println(screen.getClass().getSimpleName() + ": " + screen.layoutManager.getSpanCount()
              + " columns, " + (fullscreen ? "fullscreen" : "not fullscreen"));
        } else if (words[0].equals("volume")) {
          // the volume keys, the system's part: the music stream's index changes and it says so
          activity.getSystemService(AudioManager.class)
              .setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(words[1]), 0);
          activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
              .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
          run(0);
        } else if (words[0].equals("items")) {
          printItems();
        } else if (words[0].equals("click")) {
          // a view of the screen by its id name, or of item N's card: "click thumbnail 0"
          int id = screen.getResources().getIdentifier(words[1], "id", screen.getPackageName());
          View root = words.length > 2 ? screen.recyclerView
              .findViewHolderForAdapterPosition(Integer.parseInt(words[2])).itemView
              : screen.getWindow().getDecorView();
          root.findViewById(id).performClick();
          shadowOf(Looper.getMainLooper()).idle();
        } else if (words[0].equals("confirm")) {
          ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
          shadowOf(Looper.getMainLooper()).idle();
        } else if (words[0].equals("cancel")) {
          // cancels the download's HUD as a user does, once its progress shows (back is disabled then)
          long deadline = System.currentTimeMillis() + 10000;
          while (screen.leftButton.isEnabled() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).runOneTask();
          }
          ShadowDialog.getLatestDialog().cancel();
          run(100);
        } else {
          Map<String, Object> arguments = new HashMap<>();
          for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            arguments.put(pair[0], value(pair[1]));
          }
          DartExecutor.Reply reply = dart.invokeMethod(words[0], words[1], arguments);
          run(0);
          System.out.println(words[0] + " " + words[1] + " -> " + reply);
        }
        while (printed < dart.receivedCalls.size()) {
          System.out.println("Dart got: " + dart.receivedCalls.get(printed++));
        }
        printMessages();
      }
    } finally {
      device.stop();
    }
  }

  /** Waits for the open grid's listing (or a message dialog), then prints its items. */
  private void awaitItems() {
    long deadline = System.currentTimeMillis() + 10000;
    while ((screen.adapter.media == null || screen.refreshLayout.isRefreshing())
        && newMessage() == null && System.currentTimeMillis() < deadline) {
      run(50);
    }
    printItems();
  }

  private void printItems() {
    System.out.println(screen.getClass().getSimpleName() + " lists "
        + (screen.items == null ? "nothing" : screen.items.size() + " items"));
    if (screen.items != null) {
      for (MediaFile item : screen.items) {
        System.out.println("  " + item.name + " " + item.size + " bytes, " + item.httpUrl + " -> "
            + item.localPath + (item.downloaded ? " (downloaded)" : ""));
      }
    }
  }

  /**
   * Prints the message dialog and the toasts that the app showed since the last step, and the
   * progress HUD's label and details label when they changed.
   */
  private void printMessages() {
    Dialog hud = null;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // the HUD is a plain Dialog; message and progress dialogs are AlertDialogs
      if (dialog.getClass() == Dialog.class) hud = dialog;
    }
    if (hud != null) {
      List<String> labels = new ArrayList<>();
      texts(hud.getWindow().getDecorView(), labels);
      String text = String.join(" | ", labels);
      if (!text.equals(shownHud) && !text.replace("|", "").isBlank()) {
        System.out.println("hud: " + text);
      }
      shownHud = text;
    }
    TextView message = newMessage();
    if (message != null) {
      System.out.println("dialog: " + message.getText());
      shownDialog = ShadowDialog.getLatestDialog();
    }
    if (ShadowToast.shownToastCount() > shownToasts) {
      shownToasts = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
  }

  /** The message of a dialog that the app opened since the last one printed, or null. */
  private TextView newMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != shownDialog && dialog instanceof AlertDialog && dialog.isShowing()
        ? (TextView) dialog.findViewById(android.R.id.message) : null;
  }

  private static void texts(View view, List<String> labels) {
    if (view instanceof TextView) labels.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), labels);
      }
    }
  }

  /** Lets the main looper and the app's background threads run for ms milliseconds. */
  private static void run(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      // the main looper's clock moves with real time, so delayed posts come due
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
    } while (System.currentTimeMillis() < end);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Object value(String text) {
    if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
    if (text.matches("-?\\d+")) return Integer.valueOf(text);
    if (text.matches("-?\\d*\\.\\d+")) return Double.valueOf(text);
    if (text.contains(",")) return new ArrayList<>(Arrays.asList(text.split(",")));
    return text;
  }

  /** Two photos, a long video (256 MB, for cancelling its download) and a short one. */
  private static File sampleCard() throws Exception {
    File card = Files.createTempDirectory("card").toFile();
    File photos = new File(card, "1/photo");
    File videos = new File(card, "1/VIDEO");
    photos.mkdirs();
    videos.mkdirs();
    writeJpeg(new File(photos, "IMG_0001.jpg"), Color.RED);
    writeJpeg(new File(photos, "IMG_0002.jpg"), Color.GREEN);
    Files.write(new File(videos, "MOV_0002.avi").toPath(), new byte[200000]);
    try (RandomAccessFile big = new RandomAccessFile(new File(videos, "MOV_0001.avi"), "rw")) {
      big.setLength(256 << 20);
    }
    return card;
  }

  private static void writeJpeg(File file, int color) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
  }

  /** The shared album's media provider, as the Android host gives it: each new row is a file. */
  public static class Album extends ContentProvider {
    static File folder;
    static int rows;

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      Uri row = Uri.withAppendedPath(uri, String.valueOf(++rows));
      File file = new File(folder, values.getAsString("relative_path") + "/" + values.getAsString("_display_name"));
      file.getParentFile().mkdirs();
      shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(row, () -> {
        try {
          return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
          throw new UncheckedIOException(e);
        }
      });
      System.out.println("album: " + file);
      return row;
    }

    @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
      return 1;
    }

    @Override public int delete(Uri uri, String where, String[] args) {
      return 1;
    }

    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      return null;
    }

    @Override public String getType(Uri uri) {
      return null;
    }
  }
}
