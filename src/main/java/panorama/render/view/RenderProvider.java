/*
 * Exposes a MultiFunctionRender together with the RenderEnvironment it runs in.
 */
package panorama.render.view;

import com.velnorel.ijkvideoview.widget.media.render.MultiFunctionRender;

public interface RenderProvider {
    abstract MultiFunctionRender getMultiFunctionRender();

    abstract RenderEnvironment getMultiFunctionRenderRuntimeEnvironment();
}
