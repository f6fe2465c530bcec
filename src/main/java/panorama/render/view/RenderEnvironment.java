package panorama.render.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The environment a render runs in: the surface it draws to and the callback told about it.
 */
public class RenderEnvironment {
    public final SurfaceState state = new SurfaceState();

    /**
     * The current surface, its texture and size, and the callback that gets them once ready.
     */
    public static class SurfaceState {
        public Surface surface;
        public SurfaceTexture surfaceTexture;
        public int width;
        public int height;
        public SurfaceCallback callback;

        public interface SurfaceCallback {
            void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height);
        }
    }
}
