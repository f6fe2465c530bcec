// Stand-in for the video SDK's renderer com.velnorel.ijkvideoview.widget.media.render.
// MultiFunctionRender (a renderer, not rebuilt): the types the code names.
package com.velnorel.ijkvideoview.widget.media.render;

public class MultiFunctionRender {
    public interface OnFrameBufferCallback {
    }
}
