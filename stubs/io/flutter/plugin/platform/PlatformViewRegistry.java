// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformViewRegistry (the engine is
// not rebuilt).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
