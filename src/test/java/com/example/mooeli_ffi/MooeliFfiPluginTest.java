/*
 * Drives the mooeli_ffi method channel of MainActivity's Flutter engine through
 * DartExecutor.invokeMethod. It checks what each method changes in the window, system settings,
 * JVM properties, files, audio and camera services. start builds a fresh activity for every test,
 * and call wraps each invocation and asserts a success reply. Tests that depend on process-wide
 * state (system properties, build tags, the process id) set it themselves, and the proxy test
 * restores its properties in a finally block.
 */
package com.example.mooeli_ffi;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.raltavex.moili.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MooeliFfiPluginTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private DartExecutor dart;

  @Before
  public void start() {
    // setup() takes the activity through create, start and resume, so its engine and the plugins
    // on it are ready before any call.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    dart = activity.getFlutterEngine().getDartExecutor();
  }

  @After
  public void stop() {
    // detaching from the engine unregisters the volume receiver, registered or not
    if (!activity.isDestroyed()) {
      controller.destroy();
    }
  }

  /**
   * Turns alternating key and value arguments into the channel's argument map; an odd count fails
   * on the missing value. The map is sent even when empty, and the reply kind is asserted with the
   * method name as the failure message.
   */
  private Object call(String method, Object... keysAndValues) {
    Map<String, Object> args = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      args.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    DartExecutor.Reply reply = dart.invokeMethod("mooeli_ffi", method, args);
    assertEquals(method, "success", reply.kind);
    return reply.value;
  }

  @Test
  public void brightnessAndKeepScreenOn() {
    call("setBrightness", "brightness", 0.3);
    assertEquals(0.3f, (Float) call("getBrightness"), 1e-6);
    Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
    // A negative brightness makes getBrightness fall back to the system setting: 51 / 255 = 0.2.
    call("setBrightness", "brightness", -1.0);
    assertEquals(0.2f, (Float) call("getBrightness"), 1e-6);

    call("setBrightnessKeptOn", "on", true);
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertEquals(true, call("isBrightnessKeptOn"));
    call("setBrightnessKeptOn", "on", false);
    assertEquals(false, call("isBrightnessKeptOn"));

    // after a configuration change the engine hands the plugin the recreated activity
    MooeliFfiPlugin plugin = new MooeliFfiPlugin();
    activity.getFlutterEngine().getPlugins().add(plugin);
    MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Detaching and then reattaching with the new binding must move the plugin to the recreated
    // window. The next setBrightness therefore lands there and not on the first activity.
    plugin.onDetachedFromActivityForConfigChanges();
    plugin.onReattachedToActivityForConfigChanges(() -> recreated);
    call("setBrightness", "brightness", 0.6);
    assertEquals(0.6f, recreated.getWindow().getAttributes().screenBrightness, 1e-6);
  }

  @Test
  public void infoAndUnknownMethod() {
    assertEquals("Android " + Build.VERSION.RELEASE, call("testByMethodChannel"));
    assertEquals("7.9.6", call("getAppVersion"));
    Map<?, ?> info = (Map<?, ?>) call("getDeviceInfo");
    assertEquals(Build.BRAND + " " + Build.MODEL, info.get("name"));
    assertEquals("Android " + Build.VERSION.RELEASE, info.get("version"));
    assertEquals(Locale.getDefault().getLanguage(), info.get("language"));
    // A method the plugin does not know answers notImplemented, not an error, and null arguments
    // are accepted.
    assertEquals("notImplemented", dart.invokeMethod("mooeli_ffi", "noSuchMethod", null).kind);

    // Without a payload extra the result is null. An activity started with one returns the extra's
    // string unchanged through its own engine.
    assertNull(call("getGeTuiIntentPayLoad"));
    MainActivity pushed = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("payload", "{\"id\":7}")).setup().get();
    assertEquals("{\"id\":7}", pushed.getFlutterEngine().getDartExecutor().invokeMethod("mooeli_ffi", "getGeTuiIntentPayLoad", null).value);
  }

  @Test
  public void securityChecks() {
    // Robolectric's pid is 0; the watchdog reads this JVM's /proc/<pid>/status instead
    ShadowProcess.setPid((int) ProcessHandle.current().pid());
    // ptraceDebugger replies null and leaves a live thread named SafeGuardThread running.
    assertNull(call("ptraceDebugger"));
    assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SafeGuardThread") && t.isAlive()));

    assertEquals(false, call("checkJailbrokenRoot"));
    // Root detection follows the build tags, and adding test-keys flips the answer to true.
    ShadowBuild.setTags("release-keys,test-keys");
    assertEquals(true, call("checkJailbrokenRoot"));

    // System properties are shared by the whole JVM, so the originals are saved here and put back
    // in finally.
    String host = System.getProperty("http.proxyHost");
    String port = System.getProperty("http.proxyPort");
    try {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      // A proxy counts only when both host and port are set, so the host alone still gives false.
      assertEquals(false, call("checkProxy"));
      System.setProperty("http.proxyHost", "10.0.0.2");
      assertEquals(false, call("checkProxy"));
      System.setProperty("http.proxyPort", "8888");
      assertEquals(true, call("checkProxy"));
    } finally {
      restore("http.proxyHost", host);
      restore("http.proxyPort", port);
    }
  }

  /**
   * System.setProperty rejects a null value, so a property that was unset before is cleared
   * instead.
   */
  private static void restore(String key, String value) {
    if (value == null) {
      System.clearProperty(key);
    } else {
      System.setProperty(key, value);
    }
  }

  @Test
  public void createVideoAppendsImagesToInputVideo() throws Exception {
    List<String> images = new ArrayList<>();
    // Three 50x30 PNGs in grey levels 0, 100 and 200, so frame order shows up as rising luma.
    for (int shade = 0; shade < 3; shade++) {
      Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.rgb(shade * 100, shade * 100, shade * 100));
      File file = tmp.newFile(shade + ".png");
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      images.add(file.getPath());
    }
    String first = tmp.getRoot() + "/first.mp4";
    String second = tmp.getRoot() + "/second.mp4";
    // An input video that does not exist gives a video of just the three images.
    assertEquals(true, call("createVideo", "imagePaths", images, "inputVideo", tmp.getRoot() + "/none.mp4", "outputVideo", first));
    List<Integer> lumas = frameLumas(first);
    assertEquals(3, lumas.size());
    assertTrue(lumas.get(0) < lumas.get(1) && lumas.get(1) < lumas.get(2));

    // With first.mp4 as input, the two images are appended after its three frames. Each appended
    // frame's luma may differ by up to 3 from the matching earlier frame.
    assertEquals(true, call("createVideo", "imagePaths", images.subList(0, 2), "inputVideo", first, "outputVideo", second));
    List<Integer> appended = frameLumas(second);
    assertEquals(5, appended.size());
    assertEquals(lumas.get(0), appended.get(3), 3);
    assertEquals(lumas.get(1), appended.get(4), 3);

    // One unreadable path among the images makes createVideo answer false, with no input video
    // given.
    images.add(tmp.getRoot() + "/missing.png");
    assertEquals(false, call("createVideo", "imagePaths", images, "inputVideo", null, "outputVideo", first));
  }

  /** Reads the video back; every frame must be 50x30. Returns each frame's first luma sample. */
  private static List<Integer> frameLumas(String video) throws Exception {
    List<Integer> lumas = new ArrayList<>();
    try (SeekableByteChannel in = NIOUtils.readableChannel(new File(video))) {
      FrameGrab grab = FrameGrab.createFrameGrab(in);
      Picture frame;
      while ((frame = grab.getNativeFrame()) != null) {
        assertEquals(50, frame.getCroppedWidth());
        assertEquals(30, frame.getCroppedHeight());
        // Plane 0 is luma. Samples are held as signed bytes shifted down by 128, so adding 128
        // brings them back to 0..255.
        lumas.add(frame.getPlaneData(0)[0] + 128);
      }
    }
    return lumas;
  }

  @Test
  public void volumeSetGetAndClamp() {
    int max = activity.getSystemService(AudioManager.class).getStreamMaxVolume(STREAM_MUSIC);
    call("setVolume", "volume", 0.5);
    // Volume is stored as a whole stream index. With a maximum of 15, 0.5 becomes index 7 and
    // reads back as 7/15 ≈ 0.467.
    assertEquals((int) (0.5f * max) / (float) max, (Float) call("getVolume"), 1e-6);
    // Values outside 0..1 are clamped to the ends.
    call("setVolume", "volume", 2.0);
    assertEquals(1f, (Float) call("getVolume"), 0);
    call("setVolume", "volume", -0.5);
    assertEquals(0f, (Float) call("getVolume"), 0);
  }

  @Test
  public void volumeBroadcastReachesDartWhileListened() {
    AudioManager audio = activity.getSystemService(AudioManager.class);
    audio.setStreamVolume(STREAM_MUSIC, 3, 0);
    call("addListenVolume");
    // The ring-stream change is ignored. Only the music-stream change reaches Dart, carrying index
    // 3 divided by the maximum.
    volumeChanged(AudioManager.STREAM_RING);
    volumeChanged(STREAM_MUSIC);
    assertEquals(1, dart.receivedCalls.size());
    DartExecutor.ReceivedCall sent = dart.receivedCalls.get(0);
    assertEquals("mooeli_ffi ListenVolume", sent.channel + " " + sent.call.method);
    assertEquals(3f / audio.getStreamMaxVolume(STREAM_MUSIC), (Float) sent.call.arguments, 1e-6);

    // Broadcasts send nothing after removeListenVolume, and nothing after the activity is
    // destroyed with a listener added again, so the count stays at one.
    call("removeListenVolume");
    volumeChanged(STREAM_MUSIC);
    call("addListenVolume");
    controller.destroy();
    volumeChanged(STREAM_MUSIC);
    assertEquals(1, dart.receivedCalls.size());
  }

  private void volumeChanged(int stream) {
    activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
        .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
    // Idling the main looper delivers the broadcast before the caller checks receivedCalls.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void flashFollowsTorchMode() {
    // With no camera registered, openFlash must still answer success; once camera 0 exists, it
    // switches that camera's torch.
    call("openFlash");
    CameraManager cameras = activity.getSystemService(CameraManager.class);
    shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    call("openFlash");
    assertTrue(shadowOf(cameras).getTorchMode("0"));
    call("closeFlash");
    assertFalse(shadowOf(cameras).getTorchMode("0"));
  }
}
