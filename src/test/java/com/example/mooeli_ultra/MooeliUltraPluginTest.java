/*
 * Runs the mooeli_ultra method channel and its platform view against a CameraDevice started on the
 * local host with an 8x4 picture. start creates the device, points StorageConstants.DEVICE_ADDRESS
 * at it, builds MainActivity and creates platform view 1 before any call. stop destroys the
 * activity and then stops the device. Camera work happens off the test thread, so await advances
 * the main looper and sleeps until a condition holds or five seconds pass. Native graphics mode
 * gives real bitmap pixels, which the saved-image checks read.
 */
package com.example.mooeli_ultra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import camera.standin.CameraDevice;

import com.raltavex.moili.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import wifi.transfer.StorageConstants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MooeliUltraPluginTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  CameraDevice device;
  ActivityController<MainActivity> controller;
  MainActivity activity;
  DartExecutor dart;
  View view;

  @Before
  public void start() throws Exception {
    // 8x4: the left quarter red, the rest blue
    BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
    // Columns 0 and 1 of 8 are red and the rest blue, so a left-right mirror shows in the saved
    // image.
    for (int x = 0; x < 8; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, x < 2 ? 0xFF0000 : 0x0000FF);
    File picture = tmp.newFile("picture.png");
    ImageIO.write(img, "png", picture);
    device = CameraDevice.start(tmp.newFolder("card"), picture, 3800);
    StorageConstants.DEVICE_ADDRESS = "127.0.0.1";
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    dart = activity.getFlutterEngine().getDartExecutor();
    // The view is created with id 1 on the same engine the channel calls go through;
    // disposePlatformView(1) later removes it.
    view = activity.createPlatformView("<mooeli-ultra-view>", 1, null);
  }

  @After
  public void stop() {
    controller.destroy();
    device.stop();
  }

  Object call(String method, Object args) {
    // Returns the reply value whatever its kind, so tests that need the kind call invokeMethod
    // directly.
    return dart.invokeMethod("mooeli_ultra", method, args).value;
  }

  void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      // Each round advances the main looper by 100 ms of fake time and sleeps 20 ms of real time
      // so that work on other threads can progress.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
  }

  void connect() throws InterruptedException {
    call("connectCamera", null);
    await(() -> (Boolean) call("isConnectedCamera", null));
  }

  @Test
  public void platformVersionAndView() {
    assertEquals("Android 15", call("getPlatformVersion", null));
    assertTrue(view.findViewById(R.id.ultra_camera).isShown());
    assertEquals(false, call("isConnectedCamera", null));

    // another engine, whose view Dart has not created yet
    DartExecutor noView = Robolectric.buildActivity(MainActivity.class).setup().get()
        .getFlutterEngine().getDartExecutor();
    // Without a created view, the battery reads 0 and saving an image gets an error reply.
    assertEquals(0, noView.invokeMethod("mooeli_ultra", "getBatteryPercentValue", null).value);
    assertEquals("error", noView.invokeMethod("mooeli_ultra", "saveNewestCameraImg",
        Map.of("path", tmp.getRoot() + "/a.png")).kind);
  }

  @Test
  public void connectedCameraReportsBatteryAndRotates() throws Exception {
    connect();
    // 78 is the percent DeviceSdkTest expects for 3800, the value passed to CameraDevice.start.
    await(() -> Integer.valueOf(78).equals(call("getBatteryPercentValue", null)));
    call("setOverturnCamera", null);
    await(() -> device.commands.stream().anyMatch(c -> c[3] == 0x01));
    byte[] rotate = device.commands.stream().filter(c -> c[3] == 0x01).findFirst().get();
    // The expected frame is type 01 with one payload byte 1 (length 2). The sequence byte varies,
    // so it is read back, and the checksum is seq ^ 01 ^ 02 ^ 01 = seq ^ 2.
    assertArrayEquals(new byte[] {(byte) 0xCC, 0x5A, rotate[2], 1, 2, 1, (byte) (rotate[2] ^ 2)}, rotate);
  }

  @Test
  public void savesNewestFrameAsPngAndJpg() throws Exception {
    connect();
    for (String name : new String[] {"a.png", "a.jpg"}) {
      File file = new File(tmp.getRoot(), name);
      // The file extension picks the format: the first byte is 0x89 for the PNG signature and 0xFF
      // for the JPEG start marker.
      call("saveNewestCameraImg", Map.of("path", file.getPath()));
      byte[] bytes = Files.readAllBytes(file.toPath());
      assertEquals(name.endsWith("png") ? 0x89 : 0xFF, bytes[0] & 0xFF);
      BufferedImage saved = ImageIO.read(file);
      assertEquals(8, saved.getWidth());
      assertEquals(4, saved.getHeight());
      // mirrored left to right: the red quarter now on the right
      assertTrue(((saved.getRGB(7, 1) >> 16) & 0xFF) > 200 && (saved.getRGB(0, 1) & 0xFF) > 200);
    }
    // A path inside a directory that does not exist yields an error reply.
    assertEquals("error", dart.invokeMethod("mooeli_ultra", "saveNewestCameraImg",
        Map.of("path", tmp.getRoot() + "/missing/a.png")).kind);
  }

  @Test
  public void disconnectAndDisposeStopTheVideo() throws Exception {
    connect();
    call("disconnectCamera", null);
    assertEquals(false, call("isConnectedCamera", null));
    connect();
    // Disposing the view detaches it and drops the camera connection without a disconnectCamera
    // call.
    activity.disposePlatformView(1);
    assertNull(view.getParent());
    assertEquals(false, call("isConnectedCamera", null));
  }
}
