/*
 * Connects a Flutter method channel to the native camera view. Attaching to the engine opens the
 * channel and registers a view factory, and each call is passed to the view that factory built
 * most recently. Until Flutter creates that view, queries answer false or 0, saving reports an
 * error, and commands do nothing but still report success.
 */
package com.example.mooeli_ultra;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class MooeliUltraPlugin implements FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity

  private MethodChannel channel;
  /**
   * Shared with the view registry so channel calls can reach the view the factory last built.
   */
  private UltraCameraViewFactory ultraCameraViewFactory;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mooeli_ultra");
    channel.setMethodCallHandler(this);

    ultraCameraViewFactory = new UltraCameraViewFactory();
    // The Dart side uses this view type string to request the view, and it must match exactly.
    flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("<mooeli-ultra-view>", ultraCameraViewFactory);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("saveNewestCameraImg")) {
      String path = call.argument("path");
      // The factory and view are checked before saving, so with no view the error branch runs
      // instead of throwing.
      if (ultraCameraViewFactory != null && ultraCameraViewFactory.ultraCameraView != null
          && ultraCameraViewFactory.ultraCameraView.saveUIImageToPath(path)) {
        result.success(null);
      } else {
        // The requested path goes back as the error details.
        result.error("saveNewestCameraImg", "image not saved", path);
      }
    } else if (call.method.equals("connectCamera")) {
      if (ultraCameraViewFactory != null && ultraCameraViewFactory.ultraCameraView != null) {
        ultraCameraViewFactory.ultraCameraView.connectCamera();
      }
      // Success is reported even when no view exists.
      result.success(null);
    } else if (call.method.equals("isConnectedCamera")) {
      if (ultraCameraViewFactory != null && ultraCameraViewFactory.ultraCameraView != null) {
        result.success(ultraCameraViewFactory.ultraCameraView.isConnectedCamera());
      }else{
        result.success(false);
      }
    } else if (call.method.equals("disconnectCamera")) {
      if (ultraCameraViewFactory != null && ultraCameraViewFactory.ultraCameraView != null) {
        ultraCameraViewFactory.ultraCameraView.disconnectCamera();
      }
      result.success(null);
    } else if (call.method.equals("getBatteryPercentValue")) {
      if (ultraCameraViewFactory != null && ultraCameraViewFactory.ultraCameraView != null) {
        result.success(ultraCameraViewFactory.ultraCameraView.getBatteryValue());
      }else{
        // 0 also matches what the view reports before its first battery message.
        result.success(0);
      }
    }  else if (call.method.equals("setOverturnCamera")) {
      if (ultraCameraViewFactory != null && ultraCameraViewFactory.ultraCameraView != null) {
        ultraCameraViewFactory.ultraCameraView.setOverturnCamera();
      }
      result.success(null);
    }else{
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the call handler is cleared, and the view is torn down through its own dispose.
    channel.setMethodCallHandler(null);
  }
}
