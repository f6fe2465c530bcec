package app.remote.common.util;

import wifi.transfer.TaskSubscriber;
import wifi.transfer.TaskWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
  /**
   * Runs the task on an io thread.
   */
  public static void execute(Runnable task) {
    Observable.create(new TaskSubscriber(task)).subscribeOn(Schedulers.io()).subscribe();
  }

  /**
   * Runs the task on the main thread, after what is already queued there.
   */
  public static void runOnMainThread(Runnable task) {
    AndroidSchedulers.mainThread().scheduleDirect(new TaskWrapper(task));
  }
}
