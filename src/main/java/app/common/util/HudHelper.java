package app.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kaopiz.kprogresshud.KProgressHUD;

public class HudHelper {
  /**
   * A progress bar HUD running from 0 to maxProgress, not yet shown.
   */
  public static KProgressHUD createHud(Context context, String label, String detailsLabel,
      long maxProgress) {
    return KProgressHUD.create(context, KProgressHUD.Style.BAR_DETERMINATE).setLabel(label)
        .setDetailsLabel(detailsLabel).setMaxProgress((int) maxProgress);
  }

  /**
   * A spinner HUD, not yet shown.
   */
  public static KProgressHUD createHud(Context context, String label, String detailsLabel) {
    return KProgressHUD.create(context, KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(label)
        .setDetailsLabel(detailsLabel);
  }

  /**
   * Runs the task on the main thread, after what is already queued there.
   */
  public static void post(Runnable task) {
    new Handler(Looper.getMainLooper()).post(task);
  }
}
