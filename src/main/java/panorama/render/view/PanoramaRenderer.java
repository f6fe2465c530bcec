/*
 * Drives FHSDK native windows that draw a panorama, with its view state kept in static fields that
 * the gesture listener also writes. setScreenSize initialises the SDK, creates a buffer and the
 * main and four face windows, and starts renderRunnable on the main looper. That loop, rescheduled
 * every 25 ms, turns fling velocity into yaw, pitch, face-angle or depth motion and applies
 * pending zoom toggles. drawFrame takes the renderer lock, loads the frame into the buffer,
 * rebuilds the main window if the display mode changed, sets viewports and the camera for the
 * current view mode and draws. A set snapshotRequested flag makes drawFrame capture pixels and
 * start an ImageSaver thread.
 */
package panorama.render.view;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fh.lib.FHSDK;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PanoramaRenderer {
    public final String TAG = "PanoramaRenderer";
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public Handler handler = null;
    public static int screenWidth;
    public static int screenHeight;
    public static long[] faceWindows = new long[4];
    public static int faceIndex;
    public static int displayMode;
    public static float yaw;
    public static float pitch;
    public static float zoomDepth;
    public static float depthOffset;
    public static float velocityX;
    public static float velocityY;
    public static float friction;
    public static int viewMode;
    public static float[] faceAngles = new float[]{0, 90, 180, 270};
    public static long bufferHandle;
    public static long windowHandle;
    public boolean fitToScreen = true;
    public static boolean zoomedIn;
    public static boolean splitScreen;
    public byte[] frameBuffer;
    public static int lastWidth;
    public static int lastHeight;
    public int textureId;
    public static boolean textureDirty = true;

    /**
     * When fit and defaultFit are both true and fitting is off, the first rule turns it on and the
     * second turns it off again, leaving yaw 0 and zoomDepth 0.
     */
    public void setMode(int mode, int displayView, boolean fit, boolean defaultFit) {
        displayMode = mode;
        viewMode = displayView;
        if (fit == true && fitToScreen == false) this.setFitToScreen(true);
        if (defaultFit == true && fitToScreen == true) this.setFitToScreen(false);
        if (false == fit && false == defaultFit) this.setFitToScreen(false);
    }

    public void drawFrame(int textureID,int width, int height) {
        synchronized (this) {
            // The integer slot is 28 when the high 32 bits of bufferHandle are non-zero and 20
            // otherwise; the same choice is repeated below.
            if(textureId> 0)
                FHSDK.setInt(bufferHandle,bufferHandle>> 32 > 0 ? 28 : 20,textureId);
            // The main window is created for a single display mode, so a mode change replaces it
            // and binds the new window to the same buffer.
            if (displayMode != FHSDK.getDisplayMode(windowHandle)) {
                FHSDK.unbind(windowHandle);
                FHSDK.destroyWindow(windowHandle);
                windowHandle = FHSDK.createWindow(displayMode);
                FHSDK.bind(windowHandle, bufferHandle);
            }
            FHSDK.setStandardCircle(windowHandle, 0.0f, 0.0f, 0.0f);
            if(frameBuffer ==null){
                // The buffer is sized once, on the first call, at 3 bytes per pixel: a 640x480
                // frame needs 921600 bytes.
                frameBuffer = new byte[width*height*3];
            }
            if (null != frameBuffer && textureDirty) {
                FHSDK.update(bufferHandle, frameBuffer, width, height);
                // The texture id is read from the buffer only once, after the first update, and
                // reused on later frames.
                if(textureId<=0){
                    textureId=  bufferHandle >> 32 > 0 ? FHSDK.readTextureID(bufferHandle, 28): FHSDK.readTextureID(bufferHandle, 20);
                }
                textureDirty = true;
            }
            if(textureId> 0)
            {
                if( bufferHandle >> 32 > 0)
                {
                    FHSDK.setInt(bufferHandle, 28, textureID);
                }
                else
                {
                    FHSDK.setInt(bufferHandle, 20, textureID);
                }
            }
            FHSDK.clear();
            if (splitScreen) {
                // Quadrant i takes column i % 2 and row i / 2 of the view, each half its width and
                // height.
                int scrx[] = new int[]{offsetX, offsetX + viewWidth / 2, offsetX, offsetX + viewWidth / 2};
                int scry[] = new int[]{offsetY, offsetY, offsetY + viewHeight / 2, offsetY + viewHeight / 2};
                for (int i = 0; i < 4; i++) {
                    FHSDK.setStandardCircle(faceWindows[i], 0.0f, 0.0f, 0.0f);
                    FHSDK.viewport(scrx[i], scry[i], viewWidth / 2, viewHeight / 2);
                    // Face window 1 has its imaging type set to 1 again on every frame before it
                    // draws.
                    if (1 == i) {
                        FHSDK.setImagingType(faceWindows[i], 1);
                    }
                    FHSDK.draw(faceWindows[i]);
                }
            } else {
                if (0 == displayMode || 6 == displayMode) {
                    if (0 == viewMode) {
                        FHSDK.viewport(offsetX, offsetY, viewWidth, viewHeight);
                        float fov;
                        // In portrait the horizontal angle is turned into a vertical one as 2 *
                        // atan(h / w * tan(angle / 2)), in degrees. With angle 60 and h / w = 2
                        // this gives 2 * atan(1.155), about 98.2 degrees.
                        if (screenWidth > screenHeight)
                            fov = FHSDK.getViewAngle(windowHandle);
                        else
                            fov = (float) Math.atan((float) screenHeight / screenWidth * (float) Math.tan(FHSDK.getViewAngle(windowHandle) / 2.0f * 0.017453292f)) * 114.59156f;
                        float fitFov;
                        // When fitting, yaw stays in [-180, 0] and the field of view widens by a
                        // third of |yaw|: yaw -90 with fov 60 gives 90. Otherwise yaw stays within
                        // 90 - fov / 2 either way, so 60 for fov 60.
                        if (fitToScreen) {
                            if (yaw < -180) yaw = -180;
                            if (yaw > 0) yaw = 0;
                            fitFov = Math.abs(yaw) / 3 + fov;
                        } else {
                            float range = 90 - fov / 2;
                            if (yaw < -range) yaw = -range;
                            if (yaw > range) yaw = range;
                            fitFov = range;
                        }
                        if (fitToScreen) {
                            // Depth moves linearly from the window's maximum depth at yaw 0 toward
                            // -1 at |yaw| 90 and stays capped at -1 beyond that. With a maximum of
                            // -3 the step is 2 / 90, so yaw -45 gives -2.
                            float step = (-1.0f - FHSDK.getMaxZDepth(windowHandle)) / 90;
                            zoomDepth = FHSDK.getMaxZDepth(windowHandle) + Math.abs(yaw) * step;
                            if (zoomDepth > -1.0f) zoomDepth = -1.0f;
                        }

                        if (fitToScreen)
                            FHSDK.eyeLookAtEx(windowHandle, yaw, 0 - pitch, zoomDepth, fitFov);
                        else
                            FHSDK.eyeLookAtEx(windowHandle, yaw, -pitch, zoomDepth, fov);
                        FHSDK.draw(windowHandle);
                    } else if (1 == viewMode) {
                        // Four quadrant views of one window, each turned 90 degrees further in
                        // pitch from the one before.
                        int scrx[] = new int[]{offsetX, offsetX + viewWidth / 2, offsetX, offsetX + viewWidth / 2};
                        int scry[] = new int[]{offsetY, offsetY, offsetY + viewHeight / 2, offsetY + viewHeight / 2};
                        for (int i = 0; i < 4; i++) {
                            FHSDK.viewport(scrx[i], scry[i], viewWidth / 2, viewHeight / 2);
                            FHSDK.eyeLookAt(windowHandle, FHSDK.getMaxVDegress(windowHandle), pitch + (i * 90), 0);
                            FHSDK.draw(windowHandle);
                        }
                    } else if (2 == viewMode) {
                        // Each quadrant uses its own angle from faceAngles, which vertical drags
                        // and flings change for the touched quadrant.
                        int scrx[] = new int[]{offsetX, offsetX + viewWidth / 2, offsetX, offsetX + viewWidth / 2};
                        int scry[] = new int[]{offsetY, offsetY, offsetY + viewHeight / 2, offsetY + viewHeight / 2};
                        for (int i = 0; i < 4; i++) {
                            FHSDK.viewport(scrx[i], scry[i], viewWidth / 2, viewHeight / 2);
                            FHSDK.eyeLookAt(windowHandle, FHSDK.getMaxVDegress(windowHandle), faceAngles[i], 0);
                            FHSDK.draw(windowHandle);
                        }
                    } else if (3 == viewMode) {
                        // Two side-by-side halves draw the same camera.
                        int scrx[] = new int[]{offsetX, offsetX + viewWidth / 2};
                        int scry[] = new int[]{offsetY, offsetY};
                        for (int i = 0; i < 2; i++) {
                            FHSDK.viewport(scrx[i], scry[i], viewWidth / 2, viewHeight);
                            FHSDK.eyeLookAt(windowHandle, yaw, pitch, 0);
                            FHSDK.draw(windowHandle);
                        }
                    }
                } else {
                    FHSDK.viewport(offsetX, offsetY, viewWidth, viewHeight);
                    FHSDK.expandLookAt(windowHandle, depthOffset);
                    FHSDK.draw(windowHandle);
                }
            }
            if (snapshotRequested) {
                // The flag is cleared before capture, so each request yields one snapshot. The
                // save runs on its own thread and waits for the renderer lock that this method
                // holds.
                snapshotRequested = false;
                snapshotBytes = FHSDK.snapshot(offsetX, offsetY, viewWidth, viewHeight, true);
                new Thread(imageSaver).start();
            }
        }
    }

    /**
     * Both axes share one friction value, so the later of setVelocityX and setVelocityY decides
     * it: 200 above 3000 px/s, else 100.
     */
    public void setVelocityX(float vx) {
        velocityX = vx;
        if (Math.abs(velocityX) > 3000) {
            friction = 200;
        } else {
            friction = 100;
        }

    }

    public void setVelocityY(float vy) {
        velocityY = vy;
        if (Math.abs(velocityY) > 3000) {
            friction = 200;
        } else {
            friction = 100;
        }
    }

    public byte[] snapshotBytes = null;
    public static boolean snapshotRequested;

    public class ImageSaver implements Runnable {
        public void run() {
            // The renderer's lock, which drawFrame holds as it replaces snapshotBytes.
            synchronized (PanoramaRenderer.this) {
                // The snapshot holds 4 bytes per pixel in rows of viewWidth, which the loop below
                // relies on.
                byte[] flipped = new byte[snapshotBytes.length];
                int height = viewHeight;
                int width = viewWidth;
                // flip the rows vertically, the snapshot is bottom-up
                for (int y = 0; y < height; y++) {
                    // Row stride is width*4 bytes, e.g. width=640 puts row 2 at offset 5120. Source
                    // row y goes to row height-1-y.
                    int srcOffset = y * width * 4;
                    int dstRow = height - y - 1;
                    int dstOffset = dstRow * width * 4;
                    for (int x = 0; x < width * 4; x++) {
                        flipped[dstOffset + x] = snapshotBytes[srcOffset + x];
                    }
                }
                ByteBuffer buffer = ByteBuffer.wrap(flipped);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.rewind();
                BufferedOutputStream fout = null;
                // The file goes to the root of external storage, named by the current time in
                // milliseconds.
                final String path = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
                try {

                    try {
                        fout = new BufferedOutputStream(new FileOutputStream(path));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    bmp.copyPixelsFromBuffer(buffer);
                    // JPEG quality 90. An exception while encoding is printed and the stream is
                    // still closed in the finally block.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    bmp.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public ImageSaver imageSaver;

    public PanoramaRenderer() {

        resetState();
    }

    /**
     * Returns shared state to defaults and destroys the main and face windows. The buffer and face
     * handles are zeroed so setScreenSize creates new ones.
     */
    public final void resetState() {
        // The handler runs on the main looper, so renderRunnable and scaleRunnable run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        imageSaver = new ImageSaver();
        displayMode = 0;
        snapshotRequested = false;
        yaw = 0;
        pitch = 0;
        zoomDepth = 0;
        depthOffset = 0;
        velocityX = 0;
        velocityY = 0;
        friction = 0;
        viewMode = 0;
        faceAngles = new float[]{0, 90, 180, 270};
        faceIndex = 0;
        resetPending = false;
        zoomedIn = false;
        if (0 != windowHandle) {
            FHSDK.unbind(windowHandle);
            FHSDK.destroyWindow(windowHandle);
            windowHandle = 0;
        }
        // The face windows are destroyed here, and the new array below zeroes their handles.
        for (long faceWindow : faceWindows) {
            if (0 != faceWindow) {
                FHSDK.unbind(faceWindow);
                FHSDK.destroyWindow(faceWindow);
            }
        }
        bufferHandle = 0;
        faceWindows = new long[4];
        textureDirty=true;
        splitScreen = false;
    }

    /**
     * Fitting starts at the window's maximum depth and not fitting starts at depth 0; yaw returns
     * to 0 either way.
     */
    public void setFitToScreen(boolean fit) {
        if (fit) {
            fitToScreen = true;
            yaw = 0;
            zoomDepth = FHSDK.getMaxZDepth(windowHandle);
        } else {
            fitToScreen = false;
            yaw = 0;
            zoomDepth = 0;
        }
    }

    /**
     * Posts renderRunnable, which then reposts itself every 25 ms; a later call restarts that one
     * loop rather than starting another.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        handler.removeCallbacks(renderRunnable);
        handler.post(renderRunnable);

        {
            lastWidth = screenWidth;
            lastHeight = screenHeight;
            // lastWidth and lastHeight were just set from the screen size, so these offsets come
            // out 0 and the view fills the screen.
            offsetX = (screenWidth - lastWidth) / 2;
            offsetY = (screenHeight - lastHeight) / 2;
            viewWidth = lastWidth;
            viewHeight = lastHeight;
            FHSDK.init(lastWidth, lastHeight);
            // The buffer and windows are created only while their handles are 0, so a repeated
            // call reuses them.
            if (0 == bufferHandle) {
                bufferHandle = FHSDK.createBuffer(1);
            }
            if (0 == windowHandle) {
                windowHandle = FHSDK.createWindow(displayMode);
            }
            // Unbinding before binding lets repeated calls attach the window to the current
            // buffer.
            FHSDK.unbind(windowHandle);

            FHSDK.bind(windowHandle, bufferHandle);

            // The face windows use display modes 0, 6, 5 and 3 for indexes 0 to 3.
            for (int i = 0; i < 4; i++) {
                if (0 == faceWindows[i]) {
                    if (1 == i)
                        faceWindows[i] = FHSDK.createWindow(6);
                    else if (2 == i)
                        faceWindows[i] = FHSDK.createWindow(5);
                    else
                        faceWindows[i] = FHSDK.createWindow(i);
                }
                FHSDK.unbind(faceWindows[i]);
                FHSDK.bind(faceWindows[i], bufferHandle);
            }
            zoomDepth = FHSDK.getMaxZDepth(windowHandle);
        }
    }

    public static boolean resetPending;

    /**
     * Animates the zoom toggle in steps, reposting itself every 40 ms until zoomDepth reaches 0
     * when zoomedIn and the window's maximum depth otherwise. With a maximum depth of -4,
     * depthStep is 2: zooming in from -4 runs -2 then 0 and stops. Zooming out from 0 jumps by
     * four steps to -8, which is clamped to -4 in one run.
     */
    public Runnable scaleRunnable = new Runnable() {
        public void run() {
            Log.e(TAG,"scaleView");
            float yawStep = Math.abs((FHSDK.getMaxVDegress(windowHandle) - FHSDK.getMinVDegress(windowHandle)) / 2);
            float depthStep = Math.abs(FHSDK.getMaxZDepth(windowHandle) / 2);
            if (zoomedIn) {
                zoomDepth = zoomDepth + depthStep;
            } else {
                yaw += yawStep * 4;
                zoomDepth = zoomDepth - depthStep * 4;
            }
            if (yaw < FHSDK.getMaxVDegress(windowHandle)) yaw = FHSDK.getMaxVDegress(windowHandle);
            else if (yaw > FHSDK.getMinVDegress(windowHandle)) yaw = FHSDK.getMinVDegress(windowHandle);
            // zoomDepth is held between the window's maximum depth and 0.
            if (zoomDepth < FHSDK.getMaxZDepth(windowHandle))
                zoomDepth = FHSDK.getMaxZDepth(windowHandle);
            else if (zoomDepth > 0) zoomDepth = 0;
            if ((zoomedIn && zoomDepth != 0) || (false == zoomedIn && zoomDepth != FHSDK.getMaxZDepth(windowHandle))) {
                handler.postDelayed(scaleRunnable, 40);
            }
        }
    };

    public Runnable renderRunnable = new Runnable() {
        public void run() {
            // Display modes other than 0 and 6 always use view mode 0.
            if (0 == displayMode || 6 == displayMode) {
            } else {
                viewMode = 0;
            }
            // A pending reset toggles zoom only in mode 0 with view mode 0, or in mode 6. If depth
            // is anywhere but the maximum it zooms fully out, otherwise fully in to 0.
            if (resetPending && ((0 == displayMode) && (0 == viewMode) || (6 == displayMode))) {
                resetPending = false;
                if (zoomDepth != FHSDK.getMaxZDepth(windowHandle)) {
                    zoomedIn = false;
                    zoomDepth = FHSDK.getMaxZDepth(windowHandle);
                } else {
                    zoomedIn = true;
                    zoomDepth = 0;
                }
            }
            // Each tick takes friction off the velocity and moves the view by friction / 2000 * 50
            // degrees. With velocity 2500 and friction 100, the first tick leaves 2400 and turns
            // pitch by 2.5 degrees. Friction then drops by 3, so the next tick moves 2.425
            // degrees.
            if (velocityX > 0) {
                velocityX -= friction;
                if (velocityX < 0 || friction / 2000 < 0.001f) velocityX = 0;
                if (0 == displayMode || 6 == displayMode) {
                    if (0 == viewMode || 1 == viewMode)
                        pitch += (friction / 2000) * 50;
                    else if (2 == viewMode) {
                        faceAngles[faceIndex] -= (friction / 2000) * 50;
                    }
                } else
                    depthOffset -= (friction / 2000);
            } else if (velocityX < 0) {
                velocityX += friction;
                if (velocityX > 0 || friction / 2000 < 0.005f) velocityX = 0;
                if (0 == displayMode || 6 == displayMode) {
                    if (0 == viewMode || 1 == viewMode)
                        pitch -= (friction / 2000) * 50;
                    else if (2 == viewMode) {
                        faceAngles[faceIndex] += (friction / 2000) * 50;
                    }
                } else
                    depthOffset += (friction / 2000);
            }

            if (velocityY > 0) {
                velocityY -= friction;
                // Motion stops once the velocity crosses zero or friction falls below 10, because
                // 10 / 2000 is the 0.005 threshold.
                if (velocityY < 0 || friction / 2000 < 0.005f) velocityY = 0;
                yaw -= (friction / 2000) * 50;
                depthOffset -= (friction / 2000);
            } else if (velocityY < 0) {
                velocityY += friction;
                if (velocityY > 0 || friction / 2000 < 0.005f) velocityY = 0;
                yaw += (friction / 2000) * 50;
            }
            if (friction > 0)
                friction -= 3;
            // Rescheduling keeps this loop running every 25 ms; setScreenSize removes any queued
            // run first, so only one loop runs.
            if (handler != null && renderRunnable != null) {
                handler.postDelayed(renderRunnable, 25);
            }
        }
    };

}
