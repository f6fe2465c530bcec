/*
 * Builds an H.264 video at 25 frames per second by first re-encoding each frame of an optional
 * existing video and then appending each image as a single frame, in list order. Frames from both
 * sources are turned into JCodec RGB pictures and passed to one SequenceEncoder, so their order in
 * the output matches the order in which they are encoded. finish() has to follow the last frame.
 */
package com.example.mooeli_ffi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ImageToVideoConverter {

    /**
     * Writes outputVideo (MP4, H.264, 25 fps): the frames of inputVideo where that file exists,
     * then one frame per image, in order. A missing or undecodable image throws.
     */
    public static void convertImagesToVideo(List<String> imagePaths, String inputVideo, String outputVideo) throws IOException, JCodecException {
        // try-with-resources closes the output channel on every exit, including the IOException
        // for an undecodable image, but finish() is reached only when every frame was encoded.
        try (SeekableByteChannel out = NIOUtils.writableChannel(new File(outputVideo))) {
            // Rational.R(25, 1) gives each frame 1/25 s, or 40 ms, so 100 appended images add 4
            // seconds of video.
            SequenceEncoder encoder = new SequenceEncoder(out, Rational.R(25, 1), Format.MOV, Codec.H264, null);
            // A null or nonexistent inputVideo is skipped without error, and the output then holds
            // only the images.
            if (inputVideo != null && new File(inputVideo).exists()) {
                try (SeekableByteChannel in = NIOUtils.readableChannel(new File(inputVideo))) {
                    FrameGrab grab = FrameGrab.createFrameGrab(in);
                    Picture frame;
                    // getNativeFrame returns null once the stream is exhausted, which ends the
                    // loop.
                    while ((frame = grab.getNativeFrame()) != null) {
                        // The decoder pads frames to whole macroblocks; cropped() gives the real size.
                        Picture yuv = frame.cropped();
                        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
                        // The decoder's color space (often a YUV layout) is converted to RGB so
                        // video frames reach the encoder in the same form as the images built
                        // below.
                        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
                        encoder.encodeNativeFrame(rgb);
                    }
                }
            }
            for (String path : imagePaths) {
                Bitmap bitmap;
                try (FileInputStream in = new FileInputStream(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    throw new IOException("cannot decode " + path);
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One packed ARGB int per pixel, so a 1920x1080 image needs 2,073,600 entries.
                int[] argb = new int[width * height];
                // A stride equal to the width keeps rows back to back, so pixel (x, y) sits at
                // index y * width + x.
                bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                // JCodec keeps 8-bit samples shifted by -128 in signed bytes.
                Picture rgb = Picture.create(width, height, ColorSpace.RGB);
                byte[] data = rgb.getPlaneData(0);
                // Alpha is dropped and each pixel becomes three interleaved bytes R, G, B at 3*i;
                // for 0xFF336699 that gives 51-128=-77, 102-128=-26 and 153-128=25.
                for (int i = 0; i < argb.length; i++) {
                    data[3 * i] = (byte) (((argb[i] >> 16) & 0xff) - 128);
                    data[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
                    data[3 * i + 2] = (byte) ((argb[i] & 0xff) - 128);
                }
                encoder.encodeNativeFrame(rgb);
            }
            encoder.finish();
        }
    }
}
