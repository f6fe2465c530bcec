package com.velnorel.deviceshub.base;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Reads the device's live video over TCP: JPEG images sent back to back, each cut out between its
 * start marker FF D8 and its end marker FF D9 and handed whole to the receiver.
 */
public class VideoCommunicator {
    public final Devices devices;
    public final int port;
    /**
     * Socket connect and read time-out in ms; 0 waits without end.
     */
    public volatile int readFrameTimeOut;
    /**
     * Reconnects in a row after a failure before giving up; -1 never gives up.
     */
    public volatile int shouldReconnectTimes;
    public volatile FrameReceiver receiver;
    /**
     * The running read loop's token; a loop whose token is no longer here ends.
     */
    public volatile Object session;
    public Socket socket;

    public VideoCommunicator(Devices devices, int port) {
        this.devices = devices;
        this.port = port;
    }

    public void setReadFrameTimeOut(int readFrameTimeOut) {
        this.readFrameTimeOut = readFrameTimeOut;
    }

    public void setShouldReconnectTimes(int shouldReconnectTimes) {
        this.shouldReconnectTimes = shouldReconnectTimes;
    }

    public void setFrameReceiver(FrameReceiver receiver) {
        this.receiver = receiver;
    }

    public boolean isConnected() {
        return session != null;
    }

    /**
     * Starts reading on a thread of its own, ending any read already running.
     */
    public synchronized void connect() {
        disconnect();
        final Object token = new Object();
        session = token;
        Schedulers.newThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                readFrames(token);
            }
        });
    }

    public synchronized void disconnect() {
        session = null;
        closeSocket();
    }

    public void readFrames(Object token) {
        int failures = 0;
        while (true) {
            Socket s;
            synchronized (this) {
                if (session != token) {
                    return;
                }
                s = socket = new Socket();
            }
            try {
                if (devices.localAddress != null) {
                    s.bind(new InetSocketAddress(devices.localAddress, 0));
                }
                s.connect(new InetSocketAddress(devices.remoteAddress, port), readFrameTimeOut);
                s.setSoTimeout(readFrameTimeOut);
                InputStream in = new BufferedInputStream(s.getInputStream());
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                boolean inFrame = false;
                int previous = 0;
                int b;
                while ((b = in.read()) != -1) {
                    if (inFrame) {
                        frame.write(b);
                        if (previous == 0xFF && b == 0xD9) {
                            inFrame = false;
                            failures = 0;
                            receiver.onFrame(frame.toByteArray());
                        }
                    } else if (previous == 0xFF && b == 0xD8) {
                        inFrame = true;
                        frame.reset();
                        frame.write(0xFF);
                        frame.write(0xD8);
                    }
                    previous = b;
                }
            } catch (IOException e) {
                // A failed connect, a read time-out, the device going away, or disconnect closing
                // the socket: the loop decides below whether to try again.
            }
            synchronized (this) {
                closeSocket();
                if (session == token && shouldReconnectTimes >= 0 && failures++ >= shouldReconnectTimes) {
                    session = null;
                }
            }
            // Spaces the reconnects, as a refused connect fails at once.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets each whole JPEG frame, on the read thread.
     */
    public interface FrameReceiver {
        void onFrame(byte[] jpeg);
    }
}
