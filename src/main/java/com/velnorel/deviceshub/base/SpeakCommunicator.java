/*
 * Abstract device link: subclasses supply connecting, disconnecting, connection state and
 * asynchronous command sending, while this base only stores the callback that receives connection
 * results.
 */
package com.velnorel.deviceshub.base;

import com.velnorel.deviceshub.interfaces.ConnectResultCallback;

public abstract class SpeakCommunicator {
    /**
     * Volatile so a callback set from one thread is seen by a thread later reading it.
     */
    public volatile ConnectResultCallback connectResultCallback;

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();


    /**
     * 异步发送
     * @param bytes
     * @param cmd
     * @param sequence
     */
    public abstract void sendAsync(final int cmd, final byte[] bytes, int sequence);

    public void setConnectResultCallback(ConnectResultCallback connectResultCallback) {
        this.connectResultCallback = connectResultCallback;
    }

    public ConnectResultCallback getConnectResultCallback() {
        return connectResultCallback;
    }
}
