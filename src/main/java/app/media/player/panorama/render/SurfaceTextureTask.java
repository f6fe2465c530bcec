package app.media.player.panorama.render;

import android.graphics.SurfaceTexture;

/**
 * Hands a ready surface texture and its size to the updater; posted on the main thread.
 */
public class SurfaceTextureTask implements Runnable {
    public final SurfaceTextureUpdater updater;
    public final SurfaceTexture surfaceTexture;
    public final int width;
    public final int height;

    public SurfaceTextureTask(SurfaceTextureUpdater updater, SurfaceTexture surfaceTexture, int width, int height) {
        this.updater = updater;
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        updater.onSurfaceTextureAvailable(surfaceTexture, width, height);
    }
}
