/*
 * Video view built on BaseVideoView whose overrides forward their arguments unchanged to the base
 * class. The one exception is the startRecord variant without a bitrate, which supplies 20 before
 * delegating. Playback, capture, frame callbacks, rendering and recording therefore behave exactly
 * as BaseVideoView implements them.
 */
package com.velnorel.dtsdk.player;

import app.core.media.widget.view.BaseVideoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.velnorel.deviceshub.base.VideoCommunicator;
import com.velnorel.ijkvideoview.encoder.EncodeBitmapAndMux2Mp4;
import com.velnorel.ijkvideoview.widget.media.render.MultiFunctionRender;

import tv.danmaku.ijk.media.player_gx.IMediaPlayer;

public class GXVideoView extends BaseVideoView {
    /**
     * The four constructors mirror the standard Android View constructors, so the view can be
     * created in code or inflated from layout XML.
     */
    public GXVideoView(Context context) {
        super(context);
    }

    public GXVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GXVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GXVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void capture(final String filename, int savejpgOrpng, int jpgQuality) {
        // Forwards filename, format selector and quality untouched; any format or quality handling
        // happens in BaseVideoView.
        super.capture(filename,savejpgOrpng,jpgQuality);
    }

    @Override
    public boolean postDelayed(Runnable r, long delayMillis) {
        return super.postDelayed(r,delayMillis);
    }
    @Override
    public void stopPlayback() {
        super.stopPlayback();
    }


    @Override
    public void setOnFrameByteBufferCallBack(final MultiFunctionRender.OnFrameBufferCallback frameBufferCallback, int width, int height) {
        // The width and height are passed through unchanged with the callback.
        super.setOnFrameByteBufferCallBack(frameBufferCallback,width,height);
    }
    @Override
    public Bitmap getBitmap(int width, int height) {
        return super.getBitmap(width, height);
    }

    @Override
    public Bitmap getBitmap(Bitmap wallPaperPicBitmap) {
        return super.getBitmap(wallPaperPicBitmap);
    }
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
    }
    @Override
    public void setRender(int render) {
        super.setRender(render);
    }

    /**
     * The communicator is stored and used by the base class; this view keeps no reference of its
     * own.
     */
    @Override
    public void setVideoCommunicator(VideoCommunicator videoCommunicator) {
        super.setVideoCommunicator(videoCommunicator);
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public int getmVideoWidth() {
        return super.getmVideoWidth();
    }

    @Override
    public int getmVideoHeight() {
        return super.getmVideoHeight();
    }

    /************************* 录像 *************************************/
    @Override
    public void stopRecord() {
        super.stopRecord();
    }

    @Override
    public void startRecord(int width, int height, int rotation, String path, EncodeBitmapAndMux2Mp4.EncodeStatusCallback callback) {
        // Calling super here runs BaseVideoView's six-argument startRecord directly, not the
        // override below, so any logic added to that override is skipped on this path.
        super.startRecord(width,height,rotation,20,path,callback);
    }


    @Override
    public void startRecord(int width, int height, int rotation, int bitrate, String path, EncodeBitmapAndMux2Mp4.EncodeStatusCallback callback) {
        // Bitrate is passed through as given, with no range check in this class.
        super.startRecord(width,height,rotation,bitrate,path,callback);
    }

    @Override
    public void start() {
        super.start();
    }

}
