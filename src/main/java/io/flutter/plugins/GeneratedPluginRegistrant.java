package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine; Flutter's tool writes this file in a Flutter app.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.example.mooeli_ffi.MooeliFfiPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin mooeli_ffi, com.example.mooeli_ffi.MooeliFfiPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.mooeli_ultra.MooeliUltraPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin mooeli_ultra, com.example.mooeli_ultra.MooeliUltraPlugin", e);
    }
  }
}
