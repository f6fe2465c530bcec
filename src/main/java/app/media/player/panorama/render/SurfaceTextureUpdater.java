package app.media.player.panorama.render;

import android.graphics.SurfaceTexture;

import panorama.render.view.RenderEnvironment;

/**
 * Keeps the surface texture the render draws to, and its size, once it is ready.
 */
public class SurfaceTextureUpdater implements RenderEnvironment.SurfaceState.SurfaceCallback {
    public SurfaceTexture surfaceTexture;
    public int width;
    public int height;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
    }
}
