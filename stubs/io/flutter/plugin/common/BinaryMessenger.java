// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (the engine is not
// rebuilt): method calls pass between the platform side and Dart's side as objects, no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Platform side: the handler that answers Dart's calls on this channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Platform side: a call to Dart's side of this channel; Dart answers through the reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
