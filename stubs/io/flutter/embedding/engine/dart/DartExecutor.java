// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor (the engine is not
// rebuilt). Its binary messenger joins the platform side's channels to Dart's part, which a run or
// a test plays: invokeMethod sends Dart's call to a channel and returns the reply; the calls that
// the platform side sends to Dart are kept in receivedCalls and answered by dartHandler.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** The calls that the platform side sent to Dart, in order. */
    public final List<ReceivedCall> receivedCalls = Collections.synchronizedList(new ArrayList<>());
    /** How Dart answers the platform side's calls; by default with success(null). */
    public volatile MethodChannel.MethodCallHandler dartHandler;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        receivedCalls.add(new ReceivedCall(channel, call));
        MethodChannel.Result answer = reply != null ? reply : new Reply();
        if (dartHandler != null) {
            dartHandler.onMethodCall(call, answer);
        } else {
            answer.success(null);
        }
    }

    /** Dart's side: calls method on channel and returns the platform side's reply. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    public static final class ReceivedCall {
        public final String channel;
        public final MethodCall call;

        ReceivedCall(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call.method + " " + call.arguments;
        }
    }

    /** A reply as Dart gets it: "success" with its value, "error" with its code and message, or "notImplemented". */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            value = errorDetails;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            if ("error".equals(kind)) {
                return "error " + errorCode + ": " + errorMessage;
            }
            return "success".equals(kind) ? "success " + value : String.valueOf(kind);
        }
    }
}
