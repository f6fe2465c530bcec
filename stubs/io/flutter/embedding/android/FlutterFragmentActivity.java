// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterFragmentActivity (the
// engine is not rebuilt). onCreate sets up a FlutterEngine, attaches it to this activity and
// registers the app's plugins through its GeneratedPluginRegistrant, as the real embedding does.
// The content is a frame that shows the platform views Dart's part creates.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private FrameLayout flutterView;
    private final SparseArray<PlatformView> platformViews = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.attachToActivity(this);
        configureFlutterEngine(flutterEngine);
        flutterView = new FrameLayout(this);
        setContentView(flutterView);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e("FlutterFragmentActivity", "plugins not registered", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Dart's part: creates a platform view of a registered type, which this activity then shows. */
    public View createPlatformView(String viewTypeId, int id, Object creationParams) {
        PlatformViewFactory factory = flutterEngine.getPlatformViewFactory(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("no platform view factory for " + viewTypeId);
        }
        PlatformView platformView = factory.create(this, id, creationParams);
        platformViews.put(id, platformView);
        flutterView.addView(platformView.getView());
        return platformView.getView();
    }

    /** Dart's part: disposes a platform view that it created. */
    public void disposePlatformView(int id) {
        PlatformView platformView = platformViews.get(id);
        if (platformView != null) {
            platformViews.remove(id);
            flutterView.removeView(platformView.getView());
            platformView.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        while (platformViews.size() > 0) {
            disposePlatformView(platformViews.keyAt(0));
        }
        flutterEngine.detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }
}
