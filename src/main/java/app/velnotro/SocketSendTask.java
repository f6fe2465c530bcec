/*
 * On subscribe, writes one command to the communicator's TCP socket and emits 0 on success or -1
 * on failure. Success does not complete the stream, so a downstream timeout is what ends it.
 */
package app.velnotro;

import android.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class SocketSendTask implements ObservableOnSubscribe<Integer> {
    public final VelnoTroCommunicator communicator;
    public final byte[] command;
    public SocketSendTask(VelnoTroCommunicator communicator, byte[] command) {
        this.communicator = communicator;
        this.command = command;
    }
    @Override
    public void subscribe(ObservableEmitter<Integer> emitter){
        try {
            // Uses the same lock as connectTcp, so a write never overlaps a socket replacement;
            // the 100 ms sleep inside the lock spaces out consecutive writes.
            synchronized (communicator) {
                communicator.socket.getOutputStream().write(command);
                communicator.socket.getOutputStream().flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(0);
        } catch (Exception e) {
            Log.e("VELNOTROCommunicator", "socket send failed: ");
            // A reconnect is requested only while running; clearing running afterwards stops later
            // failures from requesting it again.
            if(communicator.reconnectEnabled && communicator.running){
                communicator.config.getConnectHandler().notifyReconnectCMD();
            }
            communicator.running = false;
            e.printStackTrace();
            emitter.onNext(-1);
            emitter.onComplete();
        }
    }
}
