/*
 * An RxJava action for when a command's stream is disposed. If the weakly held result callback is
 * still reachable, it is given code -507 with the fixed message; otherwise the action does
 * nothing.
 */
package app.velnotro;

import com.velnorel.deviceshub.base.CMDCommunicator;

import io.reactivex.functions.Action;

import java.lang.ref.WeakReference;

public class CancelAction implements Action {
    public final WeakReference<CMDCommunicator.OnExecuteCMDResult> resultRef;
    public CancelAction(VelnoTroCommunicator communicator, WeakReference<CMDCommunicator.OnExecuteCMDResult> resultRef) {
        this.resultRef = resultRef;
    }
    @Override
    public void run() {
        CMDCommunicator.OnExecuteCMDResult callback = resultRef.get();
        if (callback != null) {
            callback.onResult(-507, "用户取消");
        }
    }
}
