package app.devices.common.util;

import com.velnorel.deviceshub.interfaces.Cancelable;

/**
 * Returned for one-shot sends, which have nothing left to cancel.
 */
public class NoOpCancelable implements Cancelable {
    @Override
    public void cancel() {
    }
}
