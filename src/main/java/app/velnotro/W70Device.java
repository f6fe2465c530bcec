package app.velnotro;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.base.Devices;
import com.velnorel.deviceshub.base.VideoCommunicator;

import io.reactivex.schedulers.Schedulers;

/**
 * The W70 camera: commands through VelnoTroCommunicator, live video from the given TCP port.
 * autoReconnect ("true"/"false") also opens the TCP heartbeat link, whose failure reconnects.
 */
public class W70Device extends Devices {
    public final boolean autoReconnect;
    public final VelnoTroCommunicator cmdCommunicator;
    public final VideoCommunicator videoCommunicator;
    public final ConnectHandler connectHandler = new ConnectHandler();

    public W70Device(String remoteAddress, String videoPort, String autoReconnect) {
        super(remoteAddress);
        this.autoReconnect = Boolean.parseBoolean(autoReconnect);
        cmdCommunicator = new VelnoTroCommunicator(this);
        videoCommunicator = new VideoCommunicator(this, Integer.parseInt(videoPort));
    }

    @Override
    public CMDCommunicator getCMDCommunicator() {
        return cmdCommunicator;
    }

    @Override
    public VideoCommunicator getVideoCommunicator() {
        return videoCommunicator;
    }

    public ConnectHandler getConnectHandler() {
        return connectHandler;
    }

    public class ConnectHandler {
        /**
         * Takes the command channel down and up again, on the thread that connect uses.
         */
        public void notifyReconnectCMD() {
            Schedulers.single().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    cmdCommunicator.disconnectChannel();
                    cmdCommunicator.connectChannel();
                }
            });
        }
    }
}
