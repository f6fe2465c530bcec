// Stand-in for the video SDK's renderer com.velnorel.ijkvideoview.widget.media.render.
// MultiFunctionRender (a renderer, not rebuilt): the types the code names.
package com.velnorel.ijkvideoview.widget.media.render;

import java.nio.ByteBuffer;

public class MultiFunctionRender {
    /** Gets each rendered frame's RGBA pixels. */
    public interface OnFrameBufferCallback {
        void onFrameBuffer(ByteBuffer frame, int width, int height);
    }
}
