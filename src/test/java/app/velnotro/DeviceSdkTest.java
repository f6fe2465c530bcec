package app.velnotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import camera.standin.CameraDevice;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.dtsdk.DevicesHub;

import io.reactivex.Observable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wifi.transfer.StorageConstants;

@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** CC 5A, sequence 1, type, length, payload, XOR of bytes 2.. as checksum. */
  static byte[] packet(int type, int... payload) {
    byte[] p = new byte[payload.length + 6];
    p[0] = (byte) 0xCC;
    p[1] = 0x5A;
    p[2] = 1;
    p[3] = (byte) type;
    p[4] = (byte) (payload.length + 1);
    for (int i = 0; i < payload.length; i++) p[5 + i] = (byte) payload[i];
    // The length byte is one more than the payload size. The last byte starts at zero and collects
    // the XOR of bytes 2 through the one before it. For packet(0x01, 1) that is 01^01^02^01 = 03,
    // giving CC 5A 01 01 02 01 03.
    for (int i = 2; i < p.length - 1; i++) p[p.length - 1] ^= p[i];
    return p;
  }

  @Test
  public void opensW70UrlsOnly() {
    StorageConstants.DEVICE_ADDRESS = "127.0.0.1";
    // A URL with no parameters still yields a device, with the address taken from DEVICE_ADDRESS
    // and video port 7070.
    W70Device device = (W70Device) DevicesHub.open("w70://");
    assertEquals("127.0.0.1", device.remoteAddress);
    assertEquals(7070, device.getVideoCommunicator().port);
    assertTrue(device.getCMDCommunicator() instanceof VelnoTroCommunicator);
    // Other schemes yield null. Parameter parsing keeps only key=value pairs after the scheme, so
    // the bare "c" is dropped, and text with no scheme gives an empty map.
    assertNull(DevicesHub.open("rtsp://127.0.0.1"));
    assertEquals(Map.of("a", "1", "b", "2"), DevicesHub.getParamsFormURL("w70://a=1&b=2&c"));
    assertEquals(Map.of("a", "1"), DevicesHub.getParamsFormURL("w70://a=1"));
    assertTrue(DevicesHub.getParamsFormURL("w70://").isEmpty());
    assertTrue(DevicesHub.getParamsFormURL("a=1").isEmpty());
  }

  @Test
  public void devicesSsidAnswersOrTimesOut() throws Exception {
    File picture = tmp.newFile("p.png");
    ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
    CameraDevice camera = CameraDevice.start(tmp.newFolder("card"), picture, 3800);
    try {
      StorageConstants.DEVICE_ADDRESS = "127.0.0.1";
      // The same flow runs against a camera that answers and one that stays silent. The reply must
      // arrive within 3 seconds, silence must end in the -1 "time out" callback, and the
      // connection stays open in both cases.
      for (boolean silent : new boolean[] {false, true}) {
        camera.silent = silent;
        W70Device device = (W70Device) DevicesHub.open("w70://");
        device.bindInetAddress("0.0.0.0");
        device.getCMDCommunicator().connect();
        // Capacity one, since exactly one callback is expected per query.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        device.getCMDCommunicator().getDevicesSSID(1, (code, message) -> answers.add(code + " " + message));
        assertEquals(silent ? "-1 time out" : "0 W70-STANDIN", answers.poll(3, TimeUnit.SECONDS));
        assertTrue(device.getCMDCommunicator().isConnected());
        // the receiver's start sends one heartbeat (type 05)
        assertTrue(camera.commands.stream().anyMatch(c -> c[3] == 0x05));
        device.release();
        // release disconnects asynchronously, so this polls up to 100 × 20 ms = 2 seconds before
        // asserting.
        for (int i = 0; i < 100 && device.getCMDCommunicator().isConnected(); i++) Thread.sleep(20);
        assertFalse(device.getCMDCommunicator().isConnected());
      }
    } finally {
      camera.stop();
    }
  }

  @Test
  public void writtenCommandReportsSuccessOnlyWhenNoReplyIsExpected() {
    List<String> results = new ArrayList<>();
    // The emitted 0 is reported as code 0 only when noReply is true; with false, nothing reaches
    // the callback, so one entry is recorded.
    for (boolean noReply : new boolean[] {true, false}) {
      CMDCommunicator.OnExecuteCMDResult result = (code, message) -> results.add(noReply + " " + code);
      Observable.just(0).subscribeWith(new ResultObserver(null, new WeakReference<>(result), noReply));
    }
    assertEquals(List.of("true 0"), results);
  }

  @Test
  public void batteryVoltageMapsToPercentBands() {
    // Pairs of millivolts and the expected percent. Neighbours such as 4030/4010 and 3250/3230
    // share a band, while 3220 falls into the lowest one.
    int[][] cases = {{4100, 100}, {4030, 95}, {4010, 95}, {3800, 78}, {3600, 62}, {3500, 45},
        {3400, 29}, {3300, 13}, {3250, 5}, {3230, 5}, {3220, 2}, {3000, 2}};
    for (int[] c : cases) {
      VelnoTroCommunicator communicator = new VelnoTroCommunicator(new W70Device("127.0.0.1", "7070", "false"));
      int[] got = new int[2];
      communicator.setBatteryMsgListener((percent, voltage) -> { got[0] = percent; got[1] = voltage; });
      // The voltage sits little-endian in payload bytes 8 and 9, so 3800 = 0x0ED8 is written as
      // 0xD8 then 0x0E.
      int[] payload = new int[10];
      payload[8] = c[0] & 0xFF;
      payload[9] = c[0] >> 8;
      // Each byte goes through the communicator's own parser, which must frame the type 0x40
      // packet and call the listener before the asserts run.
      for (byte b : packet(0x40, payload)) communicator.parser.receiveByte(b);
      assertEquals("percent at " + c[0], c[1], got[0]);
      assertEquals(c[0], got[1]);
    }
  }

  @Test
  public void parserFindsPacketsAmongNoiseAndBadChecksums() {
    List<byte[]> found = new ArrayList<>();
    PacketParser parser = new PacketParser(found::add);
    byte[] first = packet(0xA2, 'W', '7');
    byte[] bad = packet(0x01, 1);
    // Flipping checksum bits turns an otherwise valid frame into one the parser must drop.
    bad[bad.length - 1] ^= 0x55;
    byte[] last = packet(0x01, 1);
    // noise, then a false header whose length byte opens a long frame
    byte[] noise = {0x07, (byte) 0xCC, 0x11, (byte) 0xCC, 0x5A, 0x00, 0x00, 0x30};
    for (byte[] part : new byte[][] {noise, first, bad, last}) {
      for (byte b : part) parser.receiveByte(b);
    }
    // The false CC 5A header announces 0x30 = 48 bytes, more than the 22 that follow it. Finding
    // both real packets shows the parser does not wait out that length, and it rejects the bad
    // checksum between them.
    assertEquals(2, found.size());
    assertArrayEquals(first, found.get(0));
    assertArrayEquals(last, found.get(1));
  }
}
