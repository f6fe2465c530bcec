package com.velnorel.deviceshub.base;

/**
 * A device reached over Wi-Fi: its command channel, its live video, and the addresses both use.
 */
public abstract class Devices {
    public final String remoteAddress;
    /**
     * The phone's address on the device's network; the channels bind their sockets to it when set.
     */
    public volatile String localAddress;

    public Devices(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public abstract CMDCommunicator getCMDCommunicator();

    public abstract VideoCommunicator getVideoCommunicator();

    public void bindInetAddress(String ip) {
        localAddress = ip;
    }

    public void release() {
        getCMDCommunicator().disconnect();
        getVideoCommunicator().disconnect();
    }
}
