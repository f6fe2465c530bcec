/*
 * Hosts the Flutter UI and, in onCreate, registers a second method channel,
 * "method.channel.call.api", on the activity's engine. Its single handled method, "testFunction",
 * returns a fixed two-entry map. Any other method name gets an error result instead of
 * notImplemented.
 */
package com.raltavex.moili;

import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterFragmentActivity {

    private static final String ChannelName="method.channel.call.api";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MethodChannel methodChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), ChannelName);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "testFunction":
                        //向flutter传递数据
                        Map<String, Object> map = new HashMap<>();
                        // The keys and values are fixed, so the Dart side always receives the same
                        // map {key1: value2, key3: value4}.
                        map.put("key1", "value2");
                        map.put("key3", "value4");
                        result.success(map);
                        break;
                    default:
                        // Dart receives this code and message as an error result, not the
                        // not-implemented outcome that the plugin's default case returns.
                        result.error("Flutter<->Platform", "Not Find Platform Logic [Android]", null);
                }
            }
        });
    }
}
