/*
 * Attaches a surface callback to a RenderEnvironment. If the environment already holds both a
 * surface and a SurfaceTexture, it first posts a SurfaceTextureTask to the main looper with that
 * texture and the stored size, so the new callback hears of a surface that already exists. It then
 * stores the callback in the state for later surface events.
 */
package panorama.render.view;

import app.media.player.panorama.render.SurfaceTextureTask;
import app.media.player.panorama.render.SurfaceTextureUpdater;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

public class RenderUpdateTask implements Runnable {

    public final RenderEnvironment environment;
    public final RenderEnvironment.SurfaceState.SurfaceCallback surfaceCallback;

    public RenderUpdateTask(RenderEnvironment environment, RenderEnvironment.SurfaceState.SurfaceCallback surfaceCallback) {
        this.environment = environment;
        this.surfaceCallback = surfaceCallback;
    }

    @Override
    public void run() {
        if (environment.state.surface != null && environment.state.surfaceTexture != null) {
            SurfaceTexture surfaceTexture = environment.state.surfaceTexture;
            // The callback must be a SurfaceTextureUpdater, or this cast throws.
            SurfaceTextureUpdater updater = (SurfaceTextureUpdater) surfaceCallback;
            // hand the current surface to the callback on the main thread
            new Handler(Looper.getMainLooper()).post(new SurfaceTextureTask(updater, surfaceTexture, environment.state.width, environment.state.height));
        }
        // The callback is stored even when no surface exists yet, so it still receives the surface
        // once one is set.
        environment.state.callback = surfaceCallback;
    }
}
