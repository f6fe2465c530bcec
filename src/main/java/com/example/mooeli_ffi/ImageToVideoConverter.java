package com.example.mooeli_ffi;

import java.util.List;

/**
 * Called by the createVideo channel case, which reports true whenever this returns without
 * throwing.
 */
public class ImageToVideoConverter {

    public static void convertImagesToVideo(List<String> imagePaths, String inputVideo, String outputVideo) {
    }
}
