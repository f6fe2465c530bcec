package app.velnotro;

import android.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Writes one command on the TCP socket and emits 0; on failure it emits -1 and completes. Success
 * never completes.
 */
public class SocketSendTask implements ObservableOnSubscribe<Integer> {
    public final VelnoTroCommunicator device;
    public final byte[] command;
    public SocketSendTask(VelnoTroCommunicator device, byte[] command) {
        this.device = device;
        this.command = command;
    }
    @Override
    public void subscribe(ObservableEmitter<Integer> emitter){
        try {
            // Same monitor as connectTcp, so writes never interleave or hit a socket being
            // replaced; the 100 ms sleep inside spaces consecutive commands.
            synchronized (device) {
                device.socket.getOutputStream().write(command);
                device.socket.getOutputStream().flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(0);
        } catch (Exception e) {
            Log.e("VELNOTROCommunicator", "socket send failed: ");
            if(device.reconnectEnabled && device.running){
                device.config.getConnectHandler().notifyReconnectCMD();
            }
            // Marks the channel down; a reconnect is requested only if it was running.
            device.running = false;
            e.printStackTrace();
            emitter.onNext(-1);
            emitter.onComplete();
        }
    }
}
