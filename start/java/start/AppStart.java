package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.remote.media.MediaGridActivity;
import camera.standin.CameraDevice;
import com.raltavex.moili.MainActivity;
import com.velnorel.jrdevices.ui.RemotePhotoGridActivity;
import com.velnorel.jrdevices.ui.RemoteVideoGridActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import wifi.transfer.MediaFile;
import wifi.transfer.StorageConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as its users run it, under Robolectric (the Android host): launches MainActivity
 * and plays Dart's part with the steps in -Dcalls, separated by ';':
 * "CHANNEL METHOD [key=value ...]" sends a method call and prints the reply; "view TYPE ID" creates
 * a platform view, "dispose ID" disposes it; "wait MS" lets the app run; "screen
 * RemotePhotoGridActivity" (or RemoteVideoGridActivity) opens a media grid and prints its items.
 * Calls the platform side sends to Dart are printed as they arrive. The camera device stand-in
 * serves -Dcard (a folder holding 1/photo and 1/VIDEO; by default a sample card) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void run() throws Exception {
    StorageConstants.DEVICE_ADDRESS = "127.0.0.1";
    File picture = File.createTempFile("frame", ".jpg");
    writeJpeg(picture, Color.BLUE);
    String card = System.getProperty("card");
    CameraDevice device = CameraDevice.start(card != null ? new File(card) : sampleCard(),
        picture, Integer.getInteger("voltage", 3800));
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
          printItems(words[1]);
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
      }
    } finally {
      device.stop();
    }
  }

  private static void printItems(String name) {
    Class<? extends Activity> type = name.equals("RemoteVideoGridActivity")
        ? RemoteVideoGridActivity.class : RemotePhotoGridActivity.class;
    MediaGridActivity screen = (MediaGridActivity) Robolectric.buildActivity(type).setup().get();
    long deadline = System.currentTimeMillis() + 10000;
    while ((screen.adapter.media == null || screen.refreshLayout.isRefreshing())
        && System.currentTimeMillis() < deadline) {
      run(50);
    }
    System.out.println(name + " lists " + (screen.items == null ? "nothing" : screen.items.size() + " items"));
    if (screen.items != null) {
      for (MediaFile item : screen.items) {
        System.out.println("  " + item.name + " " + item.size + " bytes, " + item.httpUrl + " -> " + item.localPath);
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

  private static File sampleCard() throws Exception {
    File card = Files.createTempDirectory("card").toFile();
    File photos = new File(card, "1/photo");
    File videos = new File(card, "1/VIDEO");
    photos.mkdirs();
    videos.mkdirs();
    writeJpeg(new File(photos, "IMG_0001.jpg"), Color.RED);
    writeJpeg(new File(photos, "IMG_0002.jpg"), Color.GREEN);
    Files.write(new File(videos, "MOV_0001.avi").toPath(), new byte[200000]);
    return card;
  }

  private static void writeJpeg(File file, int color) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
  }
}
