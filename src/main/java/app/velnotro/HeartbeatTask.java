/*
 * An Observable source that, on subscribe, sends one fixed UDP frame and never emits. The frame
 * carries the communicator's current sequence byte and an XOR checksum of bytes 2 to 5 written at
 * index 6.
 */
package app.velnotro;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class HeartbeatTask implements ObservableOnSubscribe<Object> {
    public final VelnoTroCommunicator communicator;
    public HeartbeatTask(VelnoTroCommunicator communicator) {
        this.communicator = communicator;
    }
    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        byte[] cmd = new byte[]{(byte) 0xCC, (byte) 0x5A, (byte) communicator.sequence, 0x05, 0x02, 0x01, 0x00};
        communicator.appendChecksum(cmd, 2, 5, 6);
        communicator.sendPacket(cmd, cmd.length);
    }

}
