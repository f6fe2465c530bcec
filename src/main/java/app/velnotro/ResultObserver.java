/*
 * Turns the status a send task emits, and a timeout from the chain, into calls on a weakly held
 * result callback; the call is skipped once the callback has been collected. The replied flag
 * records a successful send, so a later timeout is reported as -505 instead of -504.
 */
package app.velnotro;

import com.velnorel.deviceshub.base.CMDCommunicator;

import io.reactivex.observers.DisposableObserver;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeoutException;

public class ResultObserver extends DisposableObserver<Integer> {
    public final WeakReference<CMDCommunicator.OnExecuteCMDResult> resultRef;
    public final boolean noReplyExpected;
    public boolean replied = false;

    public ResultObserver(VelnoTroCommunicator communicator, WeakReference<CMDCommunicator.OnExecuteCMDResult> result, boolean noReplyExpected) {
        this.resultRef = result;
        this.noReplyExpected = noReplyExpected;
    }

    @Override
    public void onNext(Integer status) {
        // A negative status comes from a failed socket write and is reported as -1.
        if(status < 0) {
            CMDCommunicator.OnExecuteCMDResult callback = resultRef.get();
            if (callback != null) {
                callback.onResult(-1, "发送指令失败");
            }
        } else {
            replied = true;
            // A command that expects a reply only marks replied here; its reply reports later.
            if(!noReplyExpected) return;
            CMDCommunicator.OnExecuteCMDResult callback = resultRef.get();
            if (callback != null) {
                callback.onResult(0, "发送指令成功，不接收返回数据");
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Only timeouts reach the callback; any other error ends the stream without a report.
        if (e instanceof TimeoutException) {
            CMDCommunicator.OnExecuteCMDResult callback = resultRef.get();
            if (callback != null) {
                if(!replied) {
                    callback.onResult(-504, "发送超时");
                } else {
                    callback.onResult(-505, "接收超时");
                }
            }
        }

    }

    @Override
    public void onComplete() {

    }
}
