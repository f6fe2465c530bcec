// Stand-in for the native panorama renderer com.fh.lib.FHSDK (a renderer, not rebuilt): the static
// members PanoramaRenderer calls. It keeps the state those calls imply: buffers (int fields at byte
// offsets, a texture once a frame is uploaded), windows (display mode, bound buffer, imaging type,
// the view last looked at), the viewport, and what was drawn since the last clear(). It draws no
// pixels: a snapshot is a black RGBA frame of the size asked for.
package com.fh.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FHSDK {
    /** The lens limits every window reports: view angle and vertical degrees, Z depth. */
    public static final float VIEW_ANGLE = 60, MAX_V_DEGREES = -90, MIN_V_DEGREES = 0, MAX_Z_DEPTH = -5;
    /** The field that holds a buffer's texture id (offset 20 for handles below 2^32). */
    static final int TEXTURE_FIELD = 20;

    public static class Window {
        public final int mode;
        public long buffer;
        public int imagingType;
        public float[] view = new float[0];

        Window(int mode) {
            this.mode = mode;
        }
    }

    /** One draw call: the window, the viewport it went to and the window's view then. */
    public static class Draw {
        public final long window;
        public final int[] viewport;
        public final float[] view;

        Draw(long window, int[] viewport, float[] view) {
            this.window = window;
            this.viewport = viewport;
            this.view = view;
        }
    }

    public static final Map<Long, Map<Integer, Integer>> buffers = new HashMap<>();
    public static final Map<Long, Window> windows = new HashMap<>();
    /** What was drawn since the last clear(). */
    public static final List<Draw> drawn = new ArrayList<>();
    public static int width;
    public static int height;
    static int[] viewport = new int[4];
    static long nextHandle = 1;
    static int nextTexture = 1;

    public static void init(int w, int h) {
        width = w;
        height = h;
    }

    public static long createBuffer(int count) {
        buffers.put(nextHandle, new HashMap<>());
        return nextHandle++;
    }

    public static void setInt(long buffer, int offset, int value) {
        buffers.get(buffer).put(offset, value);
    }

    public static int readTextureID(long buffer, int offset) {
        return buffers.get(buffer).getOrDefault(offset, 0);
    }

    /** Uploads a frame to the buffer's texture, which the first upload creates. */
    public static void update(long buffer, byte[] frame, int w, int h) {
        buffers.get(buffer).putIfAbsent(TEXTURE_FIELD, nextTexture++);
    }

    public static long createWindow(int mode) {
        windows.put(nextHandle, new Window(mode));
        return nextHandle++;
    }

    public static void destroyWindow(long window) {
        windows.remove(window);
    }

    public static int getDisplayMode(long window) {
        return windows.get(window).mode;
    }

    public static void bind(long window, long buffer) {
        windows.get(window).buffer = buffer;
    }

    public static void unbind(long window) {
        windows.get(window).buffer = 0;
    }

    /** Fisheye circle calibration: the stand-in has no image to calibrate. */
    public static void setStandardCircle(long window, float x, float y, float r) {
    }

    public static void setImagingType(long window, int type) {
        windows.get(window).imagingType = type;
    }

    public static float getViewAngle(long window) {
        return VIEW_ANGLE;
    }

    public static float getMaxVDegress(long window) {
        return MAX_V_DEGREES;
    }

    public static float getMinVDegress(long window) {
        return MIN_V_DEGREES;
    }

    public static float getMaxZDepth(long window) {
        return MAX_Z_DEPTH;
    }

    public static void eyeLookAt(long window, float vDegrees, float hDegrees, float depth) {
        windows.get(window).view = new float[]{vDegrees, hDegrees, depth};
    }

    public static void eyeLookAtEx(long window, float vDegrees, float hDegrees, float depth, float fov) {
        windows.get(window).view = new float[]{vDegrees, hDegrees, depth, fov};
    }

    public static void expandLookAt(long window, float offset) {
        windows.get(window).view = new float[]{offset};
    }

    public static void clear() {
        drawn.clear();
    }

    public static void viewport(int x, int y, int w, int h) {
        viewport = new int[]{x, y, w, h};
    }

    public static void draw(long window) {
        drawn.add(new Draw(window, viewport, windows.get(window).view));
    }

    /** The RGBA pixels (4 bytes each) of a screen area; nothing is drawn here, so black. */
    public static byte[] snapshot(int x, int y, int w, int h, boolean flip) {
        return new byte[w * h * 4];
    }
}
