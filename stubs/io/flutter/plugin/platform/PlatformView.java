// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformView (the engine is not rebuilt).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
