// Stands in for the W70 Wi-Fi camera device (hardware, not rebuilt): on 127.0.0.1 it serves a card
// folder over FTP :21 (Apache FtpServer) and HTTP :80, answers the UDP :7777 command channel
// (SSID replies, battery reports, commands recorded) and sends JPEG video frames on TCP :7070.
package camera.standin;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class CameraDevice {
    /** What an SSID request (type A2) is answered with. */
    public volatile String ssid = "W70-STANDIN";
    /** When true, UDP requests get no answer and no battery reports are sent. */
    public volatile boolean silent;
    /** Every command packet received on UDP, in order. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<>());
    final List<Socket> readers = Collections.synchronizedList(new ArrayList<>());
    FtpServer ftp;
    HttpServer http;
    DatagramSocket udp;
    ServerSocket video;
    volatile SocketAddress client;
    byte[] frame;

    /**
     * Starts FTP :21, HTTP :80, UDP :7777, TCP :7070 on 127.0.0.1. card holds 1/photo/*.jpg and
     * 1/VIDEO/*.avi (the FTP root); picture is the image the video frames are made from;
     * batteryVoltage in mV is sent in the battery reports.
     */
    public static CameraDevice start(File card, File picture, int batteryVoltage) throws Exception {
        CameraDevice d = new CameraDevice();
        InetAddress lo = InetAddress.getByName("127.0.0.1");

        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftp");
        user.setPassword("ftp");
        user.setHomeDirectory(card.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        server.getUserManager().save(user);
        d.ftp = server.createServer();
        d.ftp.start();

        d.http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        d.http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = path.matches("/photo/[TO]/[^/]+") ? new File(card, "1/photo/" + path.substring(9))
                    : path.matches("/VIDEO/[^/]+") ? new File(card, "1" + path) : null;
            byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        d.http.start();

        // JPEG writers take no alpha: draw onto an RGB image first.
        BufferedImage source = ImageIO.read(picture);
        BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(source, 0, 0, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", jpeg);
        d.frame = jpeg.toByteArray();
        d.video = new ServerSocket();
        d.video.setReuseAddress(true);
        d.video.bind(new InetSocketAddress(lo, 7070));
        daemon(d::acceptReaders);

        d.udp = new DatagramSocket(null);
        d.udp.setReuseAddress(true);
        d.udp.bind(new InetSocketAddress(lo, 7777));
        daemon(d::receiveCommands);
        byte[] battery = new byte[10];
        battery[8] = (byte) batteryVoltage;
        battery[9] = (byte) (batteryVoltage >> 8);
        daemon(() -> d.reportBattery(battery));
        return d;
    }

    /** Closes every socket and server. */
    public void stop() {
        ftp.stop();
        http.stop(0);
        udp.close();
        try {
            video.close();
            synchronized (readers) {
                for (Socket s : readers) {
                    s.close();
                }
            }
        } catch (IOException e) {
        }
    }

    void acceptReaders() {
        while (!video.isClosed()) {
            try {
                Socket s = video.accept();
                readers.add(s);
                daemon(() -> sendFrames(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** About 10 frames a second, until the reader disconnects or stop(). */
    void sendFrames(Socket s) {
        try (s) {
            OutputStream out = s.getOutputStream();
            while (!s.isClosed()) {
                out.write(frame);
                out.flush();
                Thread.sleep(100);
            }
        } catch (Exception e) {
        }
        readers.remove(s);
    }

    void receiveCommands() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            // The client's 1-byte hello only tells where to send to.
            client = p.getSocketAddress();
            if (p.getLength() < 7 || buffer[0] != (byte) 0xCC || buffer[1] != 0x5A) {
                continue;
            }
            commands.add(Arrays.copyOf(buffer, p.getLength()));
            if (buffer[3] == (byte) 0xA2 && !silent) {
                send(0xA2, ssid.getBytes());
            }
        }
    }

    void reportBattery(byte[] payload) {
        while (!udp.isClosed()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            if (client != null && !silent) {
                send(0x40, payload);
            }
        }
    }

    /** CC 5A, sequence, type, length L = payload + 1, payload, checksum = XOR of bytes 2..L+3. */
    void send(int type, byte[] payload) {
        byte[] p = new byte[payload.length + 6];
        p[0] = (byte) 0xCC;
        p[1] = 0x5A;
        p[2] = 1;
        p[3] = (byte) type;
        p[4] = (byte) (payload.length + 1);
        System.arraycopy(payload, 0, p, 5, payload.length);
        for (int i = 2; i < p.length - 1; i++) {
            p[p.length - 1] ^= p[i];
        }
        try {
            udp.send(new DatagramPacket(p, p.length, client));
        } catch (IOException e) {
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** args: card folder, picture, [battery voltage in mV]; runs until killed. */
    public static void main(String[] args) {
        try {
            start(new File(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 3800);
            Thread.currentThread().join();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
