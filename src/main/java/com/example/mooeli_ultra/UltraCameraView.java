/*
 * Shows a camera's video feed inside a Flutter platform view and drives the device through the
 * SDK's command and video communicators. The constructor opens the device handle, and
 * connectCamera rebinds both links to the phone's Wi-Fi address, starts playback shortly after and
 * caches battery percentages from incoming messages. Snapshots mirror the current frame before
 * writing it to a file, and dispose stops playback and releases the device.
 */
package com.example.mooeli_ultra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnorel.deviceshub.base.CMDCommunicator;
import com.velnorel.deviceshub.base.Devices;
import com.velnorel.dtsdk.DevicesHub;
import com.velnorel.dtsdk.player.GXVideoView;

import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

class UltraCameraView implements PlatformView {
  private final GXVideoView gxVideoView;
  private FrameLayout rootLayoutView;
  private Context context;
  private Devices devices;
  /**
   * Stays 0 until the first battery message after connectCamera.
   */
  private int batteryPercentValue;
  private TextView tv ;
  /**
   * Held locally because each toggle sends the new state rather than reading it back from the
   * device.
   */
  private boolean isOverturn = false;

  UltraCameraView(Context context, int id, Map<String, Object> params) {
    this.context = context;
    rootLayoutView = (FrameLayout) LayoutInflater.from(context).inflate(
        R.layout.ultra_camera, null);
    gxVideoView = rootLayoutView.findViewById(R.id.ultra_camera);

    devices = DevicesHub.open("w70://");

    Log.e("UltraView", "UltraView init");

  }

  @Override
  public View getView() {
    return rootLayoutView;
  }

  @Override
  public void dispose() {
    gxVideoView.stopPlayback();
    devices.getCMDCommunicator().disconnect();
    devices.release();
  }

  public int getBatteryValue(){
    return batteryPercentValue;
  }

  public void setOverturnCamera(){
    isOverturn = !isOverturn;
    devices.getCMDCommunicator().rotateVideo(false, 3, isOverturn,null);
  }

  public boolean saveUIImageToPath(String path){
    // Sized to the video stream, not the on-screen view.
    Bitmap bitmap = Bitmap.createBitmap(gxVideoView.getmVideoWidth(), gxVideoView.getmVideoHeight(), Bitmap.Config.ARGB_8888);
    gxVideoView.getBitmap(bitmap);

    Matrix matrix = new Matrix();
    matrix.postScale(-1f, 1f);//左右反转
    // Scaling x by -1 gives a left-right mirror of the same size, e.g. 640x480 stays 640x480.
    Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, gxVideoView.getmVideoWidth(), gxVideoView.getmVideoHeight(), matrix, true);

    //照片位置
    File file = new File(path);
    //关闭输出流
    try (FileOutputStream fos = new FileOutputStream(file, false)) {
      // A path containing ".png" anywhere, e.g. "a.png.jpg", is written as PNG, and all other
      // paths as JPEG at quality 100.
      if(path.indexOf(".png")!=-1){
        mirrored.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }else{
        mirrored.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      }
      fos.flush();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the bytes.
   */
  public byte[] getBitmapBytes(Bitmap bitmap){
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    //关闭输出流
    try {
      baos.flush();
      baos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    byte[] bitmapBytes=baos.toByteArray();
    return bitmapBytes;
  }

  public void disconnectCamera(){
    gxVideoView.stopPlayback();
  }

  public boolean isConnectedCamera(){
    // Counts only video playback, not the command link.
    return gxVideoView.isPlaying();
  }

  public void connectCamera(){
    // Both links are dropped first, so calling connect again rebinds from scratch.
    devices.getVideoCommunicator().disconnect();
    devices.getCMDCommunicator().disconnect();
    // An empty string comes back here if the Wi-Fi lookup throws.
    String ip = getLocalIpAddress(context);
    devices.bindInetAddress(ip);
    devices.getVideoCommunicator().setReadFrameTimeOut(3000);
    devices.getVideoCommunicator().setShouldReconnectTimes(-1);
    gxVideoView.setRender(0);
    gxVideoView.setMagnificationXCoefficient(-1);


    // The player gets the video communicator 300 ms later, on the view's UI thread.
    gxVideoView.postDelayed(new Runnable() {
      @Override
      public void run() {
        gxVideoView.setVideoCommunicator(devices.getVideoCommunicator());
        gxVideoView.start();
        Log.e("UltraView", "UltraView start");
      }
    }, 300);

    // Each connect installs a fresh listener that only stores the percentage.
    devices.getCMDCommunicator().setBatteryMsgListener(new CMDCommunicator.OnBatteryMsgListener() {
      @Override
      public void onBattery(int percent, int voltage) {
        batteryPercentValue = percent;
      }
    });

    devices.getCMDCommunicator().connect();
    Log.e("UltraView", "UltraView connect");
  }

  public static String getLocalIpAddress(Context cxt)  {
    try {
      WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      int ipAddress = wifiInfo.getIpAddress();
      return int2ip(ipAddress);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String int2ip(int ipInt) {
    StringBuilder sb = new StringBuilder();
    sb.append(ipInt & 0xFF).append(".");
    sb.append((ipInt >> 8) & 0xFF).append(".");
    sb.append((ipInt >> 16) & 0xFF).append(".");
    sb.append((ipInt >> 24) & 0xFF);
    return sb.toString();
  }
}
