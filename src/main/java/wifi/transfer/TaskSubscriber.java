/*
 * Adapts a Runnable to RxJava's ObservableOnSubscribe by running it on subscribe; a null task does
 * nothing, and no item or completion is emitted.
 */
package wifi.transfer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TaskSubscriber implements ObservableOnSubscribe<Object> {

    public final Runnable task;

    public TaskSubscriber(Runnable task) {
        this.task = task;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> e) {
        if (task != null) task.run();
    }
}
