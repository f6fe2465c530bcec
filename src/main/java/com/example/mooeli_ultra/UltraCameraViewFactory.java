/*
 * Builds the camera platform view when Flutter asks for it and keeps the newest one for the
 * plugin's channel calls.
 */
package com.example.mooeli_ultra;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

class UltraCameraViewFactory extends PlatformViewFactory {

  /**
   * Replaced on every create.
   */
  public UltraCameraView ultraCameraView;

  UltraCameraViewFactory() {
    super(StandardMessageCodec.INSTANCE);
  }

  @Override
  public UltraCameraView create(Context context, int id, Object o) {
    final Map<String, Object> creationParams = (Map<String, Object>) o;
    ultraCameraView = new UltraCameraView(context, id, creationParams);
    return ultraCameraView;
  }
}
