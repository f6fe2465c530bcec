// Stand-in for the video SDK's player view app.core.media.widget.view.BaseVideoView (player,
// decoder and renderer are not rebuilt). A plain View: start() takes the frames of the
// VideoCommunicator it was given and decodes each with BitmapFactory; the latest frame answers the
// size and bitmap calls. It draws nothing, and it neither records nor captures.
package app.core.media.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velnorel.deviceshub.base.VideoCommunicator;
import com.velnorel.ijkvideoview.encoder.EncodeBitmapAndMux2Mp4;
import com.velnorel.ijkvideoview.widget.media.render.MultiFunctionRender;

import tv.danmaku.ijk.media.player_gx.IMediaPlayer;

public class BaseVideoView extends View implements VideoCommunicator.FrameReceiver {
    private VideoCommunicator videoCommunicator;
    private volatile Bitmap frame;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoCommunicator(VideoCommunicator videoCommunicator) {
        this.videoCommunicator = videoCommunicator;
    }

    public void start() {
        videoCommunicator.setFrameReceiver(this);
        videoCommunicator.connect();
    }

    @Override
    public void onFrame(byte[] jpeg) {
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (decoded != null) {
            frame = decoded;
        }
    }

    public void stopPlayback() {
        if (videoCommunicator != null) {
            videoCommunicator.disconnect();
        }
        frame = null;
    }

    /** True while frames are being read and one has been decoded. */
    public boolean isPlaying() {
        return videoCommunicator != null && videoCommunicator.isConnected() && frame != null;
    }

    public int getmVideoWidth() {
        Bitmap f = frame;
        return f == null ? 0 : f.getWidth();
    }

    public int getmVideoHeight() {
        Bitmap f = frame;
        return f == null ? 0 : f.getHeight();
    }

    /** Draws the latest frame, scaled, into bitmap and returns it. */
    public Bitmap getBitmap(Bitmap bitmap) {
        new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        return bitmap;
    }

    public Bitmap getBitmap(int width, int height) {
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }

    /** The stand-in has one way to take frames, whatever the render. */
    public void setRender(int render) {
    }

    /** Scales the drawing across; the stand-in draws nothing. */
    public void setMagnificationXCoefficient(float coefficient) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        throw new UnsupportedOperationException("the player stand-in has no prepare step");
    }

    public void setOnFrameByteBufferCallBack(MultiFunctionRender.OnFrameBufferCallback frameBufferCallback, int width, int height) {
        throw new UnsupportedOperationException("the player stand-in renders no frame buffers");
    }

    public void capture(String filename, int savejpgOrpng, int jpgQuality) {
        throw new UnsupportedOperationException("the player stand-in does not capture");
    }

    public void startRecord(int width, int height, int rotation, String path, EncodeBitmapAndMux2Mp4.EncodeStatusCallback callback) {
        throw new UnsupportedOperationException("the player stand-in does not record");
    }

    public void startRecord(int width, int height, int rotation, int bitrate, String path, EncodeBitmapAndMux2Mp4.EncodeStatusCallback callback) {
        throw new UnsupportedOperationException("the player stand-in does not record");
    }

    /** Nothing is ever recording. */
    public void stopRecord() {
    }
}
