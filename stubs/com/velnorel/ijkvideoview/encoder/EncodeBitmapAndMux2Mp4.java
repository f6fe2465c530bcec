// Stand-in for the video SDK's recorder com.velnorel.ijkvideoview.encoder.EncodeBitmapAndMux2Mp4
// (the encoder is not rebuilt): the types the code names.
package com.velnorel.ijkvideoview.encoder;

public class EncodeBitmapAndMux2Mp4 {
    /** Told how a recording goes. */
    public interface EncodeStatusCallback {
    }
}
