/*
 * Talks to a device over two links. UDP on port 7777 carries framed commands and incoming reports,
 * and with auto-reconnect set, a TCP socket on port 5000 gets an 8-byte heartbeat every five
 * seconds. connectChannel opens both links and starts a receive thread that feeds each datagram
 * byte by byte into a PacketParser. The parser's listener stores the SSID and turns battery
 * reports into percentages. The running flag, the sequence counter and the sockets are shared by
 * the caller, the receive thread, the heartbeat and the send tasks.
 */
package app.velnotro;

import android.text.TextUtils;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.base.Devices;
import com.velnorel.deviceshub.interfaces.Cancelable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import app.devices.common.util.NoOpCancelable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class VelnoTroCommunicator extends CMDCommunicator {
    public final W70Device config;
    public final int udpPort;
    public final int tcpPort;
    public final PacketParser parser;
    /**
     * Set once both links are up, and cleared by disconnectChannel or a failed TCP write; while it
     * is set, connectChannel returns 0 at once.
     */
    public volatile boolean running;
    /**
     * Replaced by connectTcp when closed or unconnected; volatile because send tasks read it on
     * other threads.
     */
    public volatile Socket socket = new Socket();
    public InetAddress ip;
    /**
     * Frame sequence byte from 1 to 100; sendPacket advances it after each send and wraps 101 back
     * to 1.
     */
    public volatile int sequence = 1;
    public Disposable receiveSubscription;
    public DatagramSocket udpSocket;
    public Disposable heartbeatSubscription;
    public String deviceSsid;
    public OnBatteryMsgListener callback;
    /**
     * The last 20 battery voltages, oldest at index 0; a zero marks a slot not yet filled.
     */
    public final int[] batteryHistory = new int[20];

    public VelnoTroCommunicator(Devices config) {
        super(config);
        this.config = (W70Device) config;
        udpPort = 7777;
        tcpPort = 5000;
        parser = new PacketParser(new PacketParser.ParserListener() {
            @Override
            public void onPacketReceived(byte[] packet) {
                // SSID reply
                if (packet.length > 6 && packet[3] == (byte) 0xA2) {
                    // Bytes 5 up to the checksum are the SSID text, decoded with the platform
                    // default charset; a 10-byte frame yields bytes 5 to 8.
                    deviceSsid = new String(Arrays.copyOfRange(packet, 5, packet.length - 1));
                }
                // Battery report: little-endian voltage at bytes 13..14
                if (packet.length == 16 && packet[3] == 0x40 && packet[4] == 0x0B && callback != null) {
                    short voltage = (short) (packet[13] & 0xff | (packet[14] & 0xff) << 8);
                    // Shifts the history one slot left, dropping the oldest reading, and stores
                    // the new one last.
                    System.arraycopy(batteryHistory, 1, batteryHistory, 0, batteryHistory.length - 1);
                    batteryHistory[batteryHistory.length - 1] = voltage;
                    double average = voltage;
                    // Average only once the history is filled
                    if (batteryHistory[0] != 0) {
                        int sum = 0;
                        for (int value : batteryHistory) {
                            sum += value;
                        }
                        average = sum * 1.0 / batteryHistory.length;
                    }
                    // Map the voltage to a charge percentage; at or below 3220 it stays 2
                    int percent = 2;
                    if (average > 4050.0) {
                        percent = 100;
                    } else if (average <= 4050.0 && average > 4010.0) {
                        percent = 95;
                    } else if (average <= 4010.0 && average > 3600.0) {
                        // Linear from 62 at 3600 to about 95 at 4010; for example, 3800 gives 200
                        // / 12.4 + 62 = 78.1, truncated to 78.
                        percent = (int) ((average - 3600.0) / 12.4 + 62.0);
                    } else if (average <= 3600.0 && average > 3400.0) {
                        // The cast applies before the division, so this is integer division: 3500
                        // gives 100 / 6 = 16, plus 29 is 45.
                        percent = (int) (average - 3400.0) / 6 + 29;
                    } else if (average <= 3400.0 && average > 3250.0) {
                        percent = (int) ((average - 3250.0) / 6.25 + 5.0);
                    } else if (average <= 3250.0 && average > 3220.0) {
                        percent = 5;
                    } else if (!(average <= 3220.0)) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    if (percent < 0) {
                        percent = 0;
                    }
                    // Reports the smoothed percentage together with the latest raw voltage.
                    callback.onBattery(percent, voltage);
                }
            }
        });
    }


    @Override
    public int connectChannel() {
        if (running) {
            return 0;
        }

        // Closes the previous TCP socket, so connectTcp, if called, finds it closed and opens a
        // new one.
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A TCP failure returns -1 before any UDP setup; without auto-reconnect, no TCP link
            // is made here.
            if(this.config.autoReconnect) {
                connectTcp(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }


        try {
            // Created unbound so a local address can be bound first, where port 0 picks any free
            // port; without one, the connect below binds it to an ephemeral port.
            udpSocket = new DatagramSocket(null);
            String localAddress = this.config.localAddress;
            if (localAddress != null) {
                InetAddress address = InetAddress.getByName(localAddress);
                InetSocketAddress localEndPoint = new InetSocketAddress(address, 0);
                udpSocket.bind(localEndPoint);
            }
            this.ip = InetAddress.getByName(this.config.remoteAddress);
            udpSocket.connect(this.ip, this.udpPort);
            DatagramPacket datagramPacket = new DatagramPacket(new byte[1], 1, this.ip, this.udpPort);
            udpSocket.send(datagramPacket);
            // Disposing the old loop also closes the socket it read from, through its doOnDispose
            // action.
            if (receiveSubscription != null) {
                receiveSubscription.dispose();
            }
            // Kept in a local so the loop and the dispose action keep this socket even after a
            // later connectChannel reassigns udpSocket.
            DatagramSocket datagramSocket = udpSocket;
            receiveSubscription = Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> emitter){
                            byte[] buffer = new byte[1024];
                            // Each start of the receive loop sends one heartbeat frame over UDP on
                            // the io scheduler, without waiting for it.
                            Observable.create(new HeartbeatTask(VelnoTroCommunicator.this))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe();
                            DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                            while (!emitter.isDisposed()) {
                                try {
                                    // Blocks until a datagram arrives; closing the socket on
                                    // dispose makes this throw, which ends the loop.
                                    datagramSocket.receive(datagramPacket);
                                    if (datagramPacket.getLength() > 0) {
                                        byte[] bytes = Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength());
                                        for (byte b : bytes) {
                                            parser.receiveByte(b);
                                        }
                                    }
                                } catch (Exception e) {
                                    // onComplete marks the emitter disposed, so any receive error,
                                    // including the close on dispose, exits the while loop.
                                    emitter.onComplete();
                                }
                            }
                        }
                    }
                    ).doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            datagramSocket.close();
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .subscribe();
            // Set only after the receive thread is subscribed; an IOException above closes the UDP
            // socket and leaves running false.
            running = true;
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            if (udpSocket != null) udpSocket.close();
            return -1;
        }

    }

    @Override
    public void connect() {
        super.connect();
        if (heartbeatSubscription != null) {
            heartbeatSubscription.dispose();
        }
        // No heartbeat runs without auto-reconnect; the interval's first tick comes after five
        // seconds, on the computation scheduler.
        if(this.config.autoReconnect) {

            heartbeatSubscription = Observable.interval(5, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) throws Exception {
                            byte[] heartCmd = new byte[8];
                            heartCmd[0] = 0x00;
                            heartCmd[1] = 0x00;
                            heartCmd[2] = 0x00;
                            heartCmd[3] = 0x04;
                            heartCmd[4] = 0x00;
                            heartCmd[5] = 0x00;
                            heartCmd[6] = 0x00;
                            heartCmd[7] = 0x00;
                            // Skipped while not running. The weak reference holds null, so the
                            // observer and the cancel action report nothing; the chain only sends
                            // and times out after one second.
                            if (running) {
                                WeakReference<OnExecuteCMDResult> weakResult = new WeakReference<>(null);
                                Observable.create(new SocketSendTask(VelnoTroCommunicator.this, heartCmd))
                                        .timeout(1, TimeUnit.SECONDS)
                                        .subscribeOn(Schedulers.newThread())
                                        .doOnDispose(new CancelAction(VelnoTroCommunicator.this, weakResult))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(new ResultObserver(VelnoTroCommunicator.this, weakResult, false));
                            }

                        }
                    })
            ;
        }
    }


    /**
     * Reconnects only when the socket is closed or was never connected, so calls on a live link do
     * nothing. It holds this object's lock, the same lock SocketSendTask writes under.
     */
    public synchronized void connectTcp(int connectTimeout) throws IOException {
        if (socket.isClosed() || !socket.isConnected()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            socket = new Socket();

            String localAddress = this.config.localAddress;
            if (localAddress != null) {
                InetAddress address = InetAddress.getByName(localAddress);
                InetSocketAddress localEndPoint = new InetSocketAddress(address, 0);
                socket.bind(localEndPoint);
            }
            InetSocketAddress endPoint = new InetSocketAddress(this.config.remoteAddress, this.tcpPort);
            // connectTimeout is in seconds; connectChannel passes 5, which gives a 5000 ms limit.
            socket.connect(endPoint, connectTimeout * 1000);
        }
    }

    /**
     * Sends a UDP datagram to the device on port 7777. It does nothing until connectChannel has
     * created the socket, and send errors are only printed.
     */
    public void sendPacket(byte[] packet, int size) {
        if (udpSocket == null) {
            return;
        }
        DatagramPacket datagramPacket = new DatagramPacket(packet, size, ip, udpPort);
        try {
            udpSocket.send(datagramPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Advances even when the send failed; after a send with sequence 100, the next frame uses
        // 1.
        sequence += 1;
        if (sequence > 100) {
            sequence = 1;
        }
    }

    /**
     * XORs pkt[start..end] inclusive and stores the result at pos; PacketParser checks frames with
     * the same rule. For example, the heartbeat frame with sequence 1 XORs 0x01, 0x05, 0x02 and
     * 0x01 to 0x07.
     */
    public void appendChecksum(byte[] pkt, int start, int end, int pos) {
        byte checksum = 0;
        for (int j = start; j <= end; j++) {
            if (j == start) {
                checksum = pkt[start];
            } else {
                checksum = (byte) ((checksum ^ pkt[j]) & 0xFF);
            }
        }
        pkt[pos] = checksum;
    }

    @Override
    public int disconnectChannel() {
        if (socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Disposing the receive loop closes the socket it captured, which unblocks its pending
        // receive.
        if (receiveSubscription != null) {
            receiveSubscription.dispose();
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        running = false;
        return 0;
    }

    @Override
    public void disconnect() {
        // Stops the TCP heartbeat before the base class disconnects.
        if (heartbeatSubscription != null) {
            heartbeatSubscription.dispose();
        }
        super.disconnect();
    }

    @Override
    public Cancelable getDevicesSSID(final int ssidTimeout, final OnExecuteCMDResult result) {
        // Polls every 100 ms on the computation scheduler. Tick 0 always sends the request; later
        // ticks report the SSID once the parser has stored one, or give -1 after ssidTimeout
        // seconds. deviceSsid is not cleared first, so a value from an earlier reply is reported
        // at tick 1.
        Disposable poll = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Long tick) {
                        // For example, ssidTimeout 3 gives up at tick 31, where 3100 ms exceeds
                        // 3000 ms; each report also disposes the poll, so the callback fires once.
                        if ((tick * 100) > (ssidTimeout * 1000L)
                                && TextUtils.isEmpty(deviceSsid)) {
                            result.onResult(-1, "time out");
                            this.dispose();
                        } else if (tick >= 1 && !TextUtils.isEmpty(deviceSsid)) {
                            result.onResult(0, deviceSsid);
                            this.dispose();
                        } else {
                            // A fixed frame with sequence 1 instead of the counter; its last byte
                            // already equals the XOR of bytes 2 to 5.
                            byte[] cmd = new byte[]{(byte) 0xCC, (byte) 0x5A, 0x01, (byte) 0xA2, 0x02, 0x01, (byte) 0xA0};
                            sendPacket(cmd, cmd.length);
                        }
                    }
                });
        return new DisposableCancelable(poll);
    }

    @Override
    public boolean isConnected() {
        // True only while the UDP socket exists, is connected and running is set; the TCP link is
        // not checked.
        return udpSocket != null && udpSocket.isConnected() && running;
    }

    @Override
    public Cancelable rotateVideo(boolean alias, int angle, boolean mirror, OnExecuteCMDResult result) {
        // Sends one fixed frame with the current sequence and a computed checksum on the io
        // scheduler; the arguments are not read and result is never called.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                byte[] cmd = new byte[]{(byte) 0xCC, (byte) 0x5A, (byte) sequence, 0x01, 0x02, 0x01, 0x00};
                appendChecksum(cmd, 2, 5, 6);
                sendPacket(cmd, cmd.length);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
        return new NoOpCancelable();

    }

    @Override
    public void setBatteryMsgListener(OnBatteryMsgListener callback) {
        this.callback = callback;
    }
}
