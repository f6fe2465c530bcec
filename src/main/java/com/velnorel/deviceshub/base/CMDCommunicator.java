package com.velnorel.deviceshub.base;

import com.velnorel.deviceshub.interfaces.Cancelable;

import io.reactivex.schedulers.Schedulers;

/**
 * The command channel of a device. connect and disconnect are called from the main thread, so the
 * channel goes up and down on Rx's single thread, one after the other in the order asked.
 */
public abstract class CMDCommunicator {
    public final Devices devices;
    /**
     * True between connect and disconnect: a channel that fails meanwhile may be brought up again.
     */
    public volatile boolean reconnectEnabled;

    public CMDCommunicator(Devices devices) {
        this.devices = devices;
    }

    public void connect() {
        reconnectEnabled = true;
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                connectChannel();
            }
        });
    }

    public void disconnect() {
        reconnectEnabled = false;
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                disconnectChannel();
            }
        });
    }

    /**
     * Brings the channel up; 0 on success, -1 on failure.
     */
    public abstract int connectChannel();

    public abstract int disconnectChannel();

    public abstract boolean isConnected();

    /**
     * Asks the device's Wi-Fi name; result gets 0 and the name, or -1 after timeout seconds.
     */
    public abstract Cancelable getDevicesSSID(int timeout, OnExecuteCMDResult result);

    public abstract Cancelable rotateVideo(boolean alias, int angle, boolean mirror, OnExecuteCMDResult result);

    public abstract void setBatteryMsgListener(OnBatteryMsgListener listener);

    public interface OnBatteryMsgListener {
        void onBattery(int percent, int voltage);
    }

    public interface OnExecuteCMDResult {
        void onResult(int code, String message);
    }
}
