/*
 * Checks the channels MainActivity sets up at start. Its own method.channel.call.api channel
 * answers testFunction with a fixed map and any other method with an error, and the mooeli_ffi and
 * mooeli_ultra plugin channels must both answer success.
 */
package com.raltavex.moili;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void appChannelAnswersTestFunctionAndErrorsOtherwise() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

    DartExecutor.Reply reply = dart.invokeMethod("method.channel.call.api", "testFunction", null);
    assertEquals("success", reply.kind);
    Map<?, ?> map = (Map<?, ?>) reply.value;
    assertEquals("value2", map.get("key1"));
    assertEquals("value4", map.get("key3"));

    // Any other method name gets the error code and message checked below rather than
    // notImplemented.
    reply = dart.invokeMethod("method.channel.call.api", "other", null);
    assertEquals("error", reply.kind);
    assertEquals("Flutter<->Platform", reply.errorCode);
    assertEquals("Not Find Platform Logic [Android]", reply.errorMessage);
  }

  @Test
  public void startRegistersBothPlugins() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
    assertEquals("success", dart.invokeMethod("mooeli_ffi", "testByMethodChannel", null).kind);
    assertEquals("success", dart.invokeMethod("mooeli_ultra", "getPlatformVersion", null).kind);
  }
}
