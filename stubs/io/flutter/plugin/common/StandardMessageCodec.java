// Stand-in for the Flutter engine's io.flutter.plugin.common.StandardMessageCodec (the engine is
// not rebuilt): objects pass between the two sides as they are, so it encodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
