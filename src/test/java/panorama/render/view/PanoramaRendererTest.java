/*
 * Tests PanoramaRenderer's drawing, gesture handling, inertia ticks and snapshots through its
 * static view state (yaw, pitch, zoomDepth, modes and flags), which the tests set and read
 * directly through the static import. Each test starts from a new renderer at 640x480. drawFrame
 * issues draws to FHSDK, and tests read them back from FHSDK.drawn along with each window's
 * display mode and buffer. Inertia and reset run as tasks on the main looper, so tick advances
 * that looper by a given number of milliseconds.
 */
package panorama.render.view;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static panorama.render.view.PanoramaRenderer.*;

import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;

import app.media.player.panorama.render.SurfaceTextureUpdater;
import com.fh.lib.FHSDK;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaRendererTest {
  private PanoramaRenderer renderer;

  @Before
  public void setUp() {
    renderer = new PanoramaRenderer(); // runs resetState()
    renderer.setScreenSize(640, 480);
  }

  private static void tick(long ms) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static FHSDK.Draw drawn(int i) {
    return FHSDK.drawn.get(i);
  }

  private static MotionEvent at(int action, float x, float y) {
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  @Test
  public void drawsEachViewModeInDisplayModes0And6() {
    for (int mode : new int[]{0, 6}) {
      // In fit-to-screen mode, the view carries yaw, pitch, depth and view angle.
      renderer.setMode(mode, 0, true, false);
      yaw = -45;
      pitch = 0;
      renderer.drawFrame(0, 640, 480);
      assertEquals(mode, FHSDK.getDisplayMode(windowHandle));
      assertEquals(bufferHandle, FHSDK.windows.get(windowHandle).buffer);
      // fit: depth -5 + 45 * 4/90, angle 45/3 + 60
      assertArrayEquals(new int[]{0, 0, 640, 480}, drawn(0).viewport);
      assertArrayEquals(new float[]{-45, 0, -3, 75}, drawn(0).view, 1e-4f);
      // Yaw past -180 is held at -180, and depth stops at -1, the value that |yaw| = 90 gives (-5
      // + 90 * 4/90).
      yaw = -270;
      renderer.drawFrame(0, 640, 480);
      assertEquals(-180, yaw, 0);
      assertEquals(-1, zoomDepth, 0);

      // Without fit, the view is yaw 60, pitch -10, depth 0 and angle 60: yaw 100 is limited to 60
      // and pitch comes out negated.
      renderer.setMode(mode, 0, false, false);
      yaw = 100;
      pitch = 10;
      renderer.drawFrame(0, 640, 480);
      assertArrayEquals(new float[]{60, -10, 0, 60}, drawn(0).view, 0);

      // View mode 1 issues four draws per frame; the fourth fills the quarter at (320, 240), size
      // 320x240, with view -90, 280, 0.
      renderer.setMode(mode, 1, false, false);
      renderer.drawFrame(0, 640, 480);
      assertEquals(4, FHSDK.drawn.size());
      assertArrayEquals(new int[]{320, 240, 320, 240}, drawn(3).viewport);
      assertArrayEquals(new float[]{-90, 280, 0}, drawn(3).view, 0);

      // View mode 2 also draws four times, and the third sits at (0, 240).
      renderer.setMode(mode, 2, false, false);
      renderer.drawFrame(0, 640, 480);
      assertEquals(4, FHSDK.drawn.size());
      assertArrayEquals(new int[]{0, 240, 320, 240}, drawn(2).viewport);
      assertArrayEquals(new float[]{-90, 180, 0}, drawn(2).view, 0);

      // View mode 3 draws twice; the second takes the right half and uses yaw and pitch as set.
      renderer.setMode(mode, 3, false, false);
      yaw = 5;
      pitch = 7;
      renderer.drawFrame(0, 640, 480);
      assertEquals(2, FHSDK.drawn.size());
      assertArrayEquals(new int[]{320, 0, 320, 480}, drawn(1).viewport);
      assertArrayEquals(new float[]{5, 7, 0}, drawn(1).view, 0);
    }
    renderer.setMode(0, 0, false, false);
    renderer.setScreenSize(480, 640); // portrait: 2*atan(640/480 * tan 30deg)
    renderer.drawFrame(0, 480, 640);
    // 2 * atan(4/3 * 0.5774) = 2 * 37.59 = 75.18 degrees.
    assertEquals(75.18f, drawn(0).view[3], 0.01f);
  }

  @Test
  public void otherDisplayModeAndSplitScreen() {
    // Display mode 3 issues a single draw whose only view value is depthOffset, and the texture id
    // passed to drawFrame (7) ends up in the buffer.
    renderer.setMode(3, 0, false, false);
    depthOffset = 0.5f;
    renderer.drawFrame(7, 640, 480);
    assertEquals(3, FHSDK.getDisplayMode(windowHandle));
    assertEquals(1, FHSDK.drawn.size());
    assertArrayEquals(new float[]{0.5f}, drawn(0).view, 0);
    assertEquals(7, FHSDK.readTextureID(bufferHandle, 20));

    // Split screen draws the four face windows in display modes 0, 6, 5 and 3. The second sits in
    // the top-right quarter and has imaging type 1.
    splitScreen = true;
    renderer.drawFrame(7, 640, 480);
    assertEquals(4, FHSDK.drawn.size());
    int[] modes = {0, 6, 5, 3};
    for (int i = 0; i < 4; i++) {
      assertEquals(faceWindows[i], drawn(i).window);
      assertEquals(modes[i], FHSDK.getDisplayMode(faceWindows[i]));
    }
    assertArrayEquals(new int[]{320, 0, 320, 240}, drawn(1).viewport);
    assertEquals(1, FHSDK.windows.get(faceWindows[1]).imagingType);
  }

  @Test
  public void setModeAndFitToScreen() {
    yaw = -30;
    // Turning fit off resets yaw and zoomDepth to 0.
    renderer.setFitToScreen(false);
    assertFalse(renderer.fitToScreen);
    assertEquals(0, yaw, 0);
    assertEquals(0, zoomDepth, 0);
    // Turning fit on sets depth to -5, and a true fourth argument turns fit off regardless of the
    // third.
    renderer.setMode(6, 3, true, false);
    assertEquals(6, displayMode);
    assertEquals(3, viewMode);
    assertTrue(renderer.fitToScreen);
    assertEquals(-5, zoomDepth, 0);
    renderer.setMode(6, 3, false, true);
    assertFalse(renderer.fitToScreen);
    renderer.setMode(3, 2, false, false);
    tick(0); // ticks keep view modes in display modes 0 and 6 only
    assertEquals(0, viewMode);
  }

  @Test
  public void dragTurnsYawAndPitchFaceAngleOrDepth() {
    PanoramaGestureListener listener = new PanoramaGestureListener(renderer);
    MotionEvent down = at(ACTION_DOWN, 100, 100);
    MotionEvent move = at(ACTION_MOVE, 200, 150);
    velocityX = 900;
    // onDown returns true and clears velocityX, so a press stops any inertia.
    assertTrue(listener.onDown(down));
    assertEquals(0, velocityX, 0);
    // A 1-pixel move is ignored.
    listener.onScroll(down, at(ACTION_MOVE, 101, 101), -1, -1);
    assertEquals(0, yaw, 0);
    // Repeating the same scroll gives the same -10 yaw and 20 pitch, so the angles do not build up
    // from one call to the next.
    for (int i = 0; i < 2; i++) {
      listener.onScroll(down, move, -100, -50);
      assertEquals(-10, yaw, 0);
      assertEquals(20, pitch, 0);
    }

    renderer.setMode(0, 2, false, false);
    MotionEvent bottomRight = at(ACTION_DOWN, 500, 400);
    // In view mode 2, a press at (500, 400) selects face 1, and a horizontal scroll of 100 sets
    // that face's angle to 100.
    listener.onDown(bottomRight);
    assertEquals(1, faceIndex);
    listener.onScroll(bottomRight, at(ACTION_MOVE, 600, 400), -100, 0);
    assertEquals(100, faceAngles[1], 0);

    renderer.setMode(3, 0, false, false);
    listener.onDown(down);
    // In display mode 3, the same drag changes depthOffset instead, to -0.2.
    listener.onScroll(down, move, -100, -50);
    assertEquals(-0.2f, depthOffset, 1e-6f);
  }

  @Test
  public void fastFlingStartsInertiaThatTicksSlowToRest() {
    renderer.setScreenSize(640, 480); // a resize keeps one tick loop
    PanoramaGestureListener listener = new PanoramaGestureListener(renderer);
    MotionEvent e = at(ACTION_DOWN, 100, 100);
    // Velocities of 1500 start no motion, so after 100 ms yaw and pitch are unchanged.
    listener.onFling(e, e, 1500, -1500);
    tick(100);
    assertEquals(0, pitch, 0);
    assertEquals(0, yaw, 0);

    listener.onFling(e, e, 5000, -2500);
    assertEquals(100, friction, 0); // the later axis sets it
    // After one 25 ms tick, both angles have moved 2.5 degrees.
    tick(25);
    assertEquals(2.5f, pitch, 0);
    assertEquals(2.5f, yaw, 0);
    // Friction brings both velocities to 0 within 5 s, and pitch then stays where it stopped,
    // above 40.
    tick(5000);
    assertEquals(0, velocityX, 0);
    assertEquals(0, velocityY, 0);
    float rest = pitch;
    assertTrue(rest > 40);
    tick(1000);
    assertEquals(rest, pitch, 0);
  }

  @Test
  public void pendingResetTogglesZoomDepth() {
    // The first tick sets zoomDepth to -5, and each pending reset then toggles it between 0
    // (zoomedIn) and -5.
    tick(0);
    assertEquals(-5, zoomDepth, 0);
    resetPending = true;
    tick(25);
    assertEquals(0, zoomDepth, 0);
    assertTrue(zoomedIn);
    resetPending = true;
    tick(25);
    assertEquals(-5, zoomDepth, 0);
    assertFalse(zoomedIn);

    // In display mode 0, view mode 1, the request stays pending. It takes effect once the display
    // mode switches to 6, bringing depth to 0.
    renderer.setMode(0, 1, true, false);
    resetPending = true;
    tick(25);
    assertTrue(resetPending);
    renderer.setMode(6, 1, true, false);
    tick(25);
    assertEquals(0, zoomDepth, 0);
  }

  @Test
  public void requestedSnapshotIsSavedAsJpeg() throws Exception {
    renderer.setScreenSize(64, 48);
    // drawFrame reads back the 64x48 frame at 4 bytes per pixel and clears the request, while the
    // JPEG is written in the background.
    snapshotRequested = true;
    renderer.drawFrame(0, 64, 48);
    assertFalse(snapshotRequested);
    assertEquals(64 * 48 * 4, renderer.snapshotBytes.length);

    File dir = Environment.getExternalStorageDirectory();
    byte[] jpeg = {};
    long deadline = System.currentTimeMillis() + 5000;
    // Waits up to 5 s for a single .jpg in external storage whose last byte is 0xD9, the JPEG end
    // marker, re-reading a file that is still being written.
    while (!(jpeg.length > 4 && jpeg[jpeg.length - 1] == (byte) 0xD9) && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
      File[] files = dir.listFiles((d, n) -> n.endsWith(".jpg"));
      if (files.length == 1) jpeg = Files.readAllBytes(files[0].toPath());
    }
    assertEquals((byte) 0xFF, jpeg[0]);
    assertEquals((byte) 0xD8, jpeg[1]);
    var bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    assertEquals(64, bitmap.getWidth());
    assertEquals(48, bitmap.getHeight());
  }

  @Test
  public void renderUpdateTaskHandsReadySurfaceOnMainThreadAndInstallsCallback() throws Exception {
    RenderEnvironment env = new RenderEnvironment();
    SurfaceTexture texture = new SurfaceTexture(1);
    env.state.surfaceTexture = texture;
    env.state.surface = new Surface(texture);
    env.state.width = 1280;
    env.state.height = 720;
    SurfaceTextureUpdater updater = new SurfaceTextureUpdater();
    // The task runs on its own thread and installs the callback there. The surface handoff to the
    // updater is posted to the main looper and arrives only once that looper idles.
    Thread gl = new Thread(new RenderUpdateTask(env, updater));
    gl.start();
    gl.join(5000);
    assertSame(updater, env.state.callback);
    assertNull(updater.surfaceTexture);
    shadowOf(getMainLooper()).idle();
    assertSame(texture, updater.surfaceTexture);
    assertEquals(1280, updater.width);
    assertEquals(720, updater.height);

    RenderEnvironment noSurface = new RenderEnvironment();
    noSurface.state.surfaceTexture = texture;
    SurfaceTextureUpdater other = new SurfaceTextureUpdater();
    // Without a Surface, the callback is still installed, but no texture is handed over, even
    // after the looper idles.
    new RenderUpdateTask(noSurface, other).run();
    shadowOf(getMainLooper()).idle();
    assertSame(other, noSurface.state.callback);
    assertNull(other.surfaceTexture);
  }
}
