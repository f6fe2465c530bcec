/*
 * Adapts an RxJava Disposable to the hub's Cancelable, so cancel() disposes it; with a null
 * Disposable, cancel() does nothing.
 */
package app.velnotro;

import com.velnorel.deviceshub.interfaces.Cancelable;

import io.reactivex.disposables.Disposable;

public class DisposableCancelable implements Cancelable {
    public final Disposable disposable;
    public DisposableCancelable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        if(disposable != null){
            disposable.dispose();
        }
    }
}
