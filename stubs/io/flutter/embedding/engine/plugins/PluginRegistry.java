// Stand-in for the Flutter engine's io.flutter.embedding.engine.plugins.PluginRegistry (the engine
// is not rebuilt).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
