/*
 * Rebuilds frames from a UDP byte stream one byte at a time and hands each frame that passes its
 * checksum to the listener. A header state machine spots 0xCC 0x5A plus three more bytes, and each
 * detected header opens a candidate frame. Every later byte is appended to every open candidate.
 * The first candidate that fills up with a valid XOR checksum is delivered and all candidates are
 * dropped; a candidate with a bad checksum is dropped on its own.
 */
package app.velnotro;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class PacketParser {
    public final ParserListener listener;
    /**
     * Holds the last five bytes received, oldest at index 0; when the length byte arrives, indices
     * 0 to 3 hold the start of the header.
     */
    public final byte[] window = new byte[5];
    public int state;
    public int packetLength = 0;
    /**
     * Candidate frames, each paired with the index its next byte goes to. Several can be open at
     * once when the header pattern appears inside another frame's payload.
     */
    public final List<AbstractMap.SimpleEntry<byte[], Integer>> pending = new ArrayList<>();
    public final List<AbstractMap.SimpleEntry<byte[], Integer>> failed = new ArrayList<>();

    public PacketParser(ParserListener listener) {
        state = 0;
        this.listener = listener;
    }

    public void receiveByte(byte b) {
        window[0] = window[1];
        window[1] = window[2];
        window[2] = window[3];
        window[3] = window[4];
        window[4] = b;
        boolean startNew = false;
        boolean matched = false;
        // Header 0xCC 0x5A, two more bytes, then the length byte
        if ((state == 0 || state == 1) && b == (byte) 0xcc) {
            state = 1;
        } else if (state == 1 && b == (byte) 0x5a) {
            state = 2;
            matched = false;
        } else if (state == 2 || state == 3) {
            state++;
        } else if (state == 4) {
            // The frame size is the length byte plus five, so the length counts the payload and
            // the checksum. For example, 0x02 gives 7 bytes: header at 0 to 4, payload at 5,
            // checksum at 6.
            packetLength = (b & 0xff) + 5;
            state = 0;
            matched = true;
        } else {
            state = 0;
        }

        if (matched) {
            byte[] pkt = new byte[packetLength];
            pkt[0] = window[0];
            pkt[1] = window[1];
            pkt[2] = window[2];
            pkt[3] = window[3];
            // Starts at index 4 because the loop below runs with this same byte and stores the
            // length byte there.
            pending.add(new AbstractMap.SimpleEntry<>(pkt, 4));
        }

        if (!pending.isEmpty()) {
            failed.clear();
            for (AbstractMap.SimpleEntry<byte[], Integer> entry : pending) {
                byte[] data = entry.getKey();
                int next = entry.getValue();
                boolean ok = false;
                if (data.length - 1 > next) {
                    data[next] = b;
                    entry.setValue(next + 1);
                } else if (data.length - 1 == next) {
                    data[next] = b;
                    // XOR of bytes 2 .. length-2 must equal the last byte
                    if (data.length >= 2) {
                        byte check = 0;
                        int last = data.length - 2;
                        for (int i = 2; i <= last; i++) {
                            if (i == 2) {
                                check = data[i];
                            } else {
                                check ^= data[i];
                            }
                        }
                        ok = check == data[data.length - 1];
                    }
                    if (!ok) {
                        // failed collects frames whose checksum failed so they can be removed
                        // after the loop, not while iterating pending.
                        failed.add(entry);
                        continue;
                    }
                    listener.onPacketReceived(entry.getKey());
                    // A delivered frame clears every candidate, including those started inside it,
                    // so its payload is not re-read as another frame.
                    startNew = true;
                    break;
                }
            }

            if (!failed.isEmpty()) {
                pending.removeAll(failed);
            }

            if (startNew) {
                pending.clear();
            }
        }
    }

    public interface ParserListener {
        void onPacketReceived(byte[] bytes);
    }
}
