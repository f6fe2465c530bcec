/*
 * Exposes device functions to Dart over the "mooeli_ffi" method channel: window brightness and the
 * keep-screen-on flag, media volume with change events, the torch, app and device details, video
 * creation, and debugger, root and proxy checks. Engine attachment creates the channel, stores the
 * application context and builds the volume observer. Activity attachment stores a weak activity
 * reference and the AudioManager. Calls that use the window, intent, camera service or volume
 * dereference activity or audioManager, so they need an attached activity. Volume changes are
 * pushed back to Dart on the same channel as "ListenVolume".
 */
package com.example.mooeli_ffi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MooeliFfiPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, VolumeChangeObserver.VolumeChangeListener {

    private Context context;
    /**
     * Held weakly so the plugin does not keep the activity alive; every activity.get() call below
     * depends on it being set.
     */
    private WeakReference<Activity> activity;
    private MethodChannel channel; // 重点是要添加的这个通道，用于和dart代码通信通信

    private VolumeChangeObserver mVolumeChangeObserver;

    /**
     * Assigned only on activity attachment, and getVolume, setVolume and onVolumeChanged all read
     * it.
     */
    private AudioManager audioManager;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side uses.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mooeli_ffi");
        channel.setMethodCallHandler(this);
        this.context = flutterPluginBinding.getApplicationContext();
        // The observer is created once per engine attachment; its receiver is registered only when
        // Dart calls addListenVolume.
        mVolumeChangeObserver = new VolumeChangeObserver(context);
    }

    // 关键部分，让插件拥有上下文Context
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        this.activity = new WeakReference<>(activityPluginBinding.getActivity());
        //获取系统service
        audioManager = (AudioManager) activity.get().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Nothing is cleared here, so the old activity reference stays until reattachment replaces it.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Reattachment reuses the attach logic, which refreshes both the activity reference and
        // audioManager.
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    // 开始监听音量变化
    private void addListenVolume() {
        // The listener is set before registering so the first broadcast already reaches
        // onVolumeChanged.
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
    }
    // 停止监听音量变化
    private void removeListenVolume() {
        mVolumeChangeObserver.setVolumeChangeListener(null);
        mVolumeChangeObserver.unregisterReceiver();
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The int argument is not used; the volume is read again as a 0..1 fraction of the
        // STREAM_MUSIC maximum.
        float vol = getVolume();
        Log.e("VolumePlugin", "onVolumeChanged()--->volume = " + vol);

        // 将音量变化主动传递给flutter层代码
        channel.invokeMethod("ListenVolume", vol, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Log.e("Mooeli-Plugin", "success="+result);
            }

            @Override
            public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Log.e("Mooeli-Plugin", "error="+errorCode+"|"+errorMessage+"|"+errorDetails);
            }

            @Override
            public void notImplemented() {
                Log.e("Mooeli-Plugin", "notImplemented");
            }
        });
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "setBrightness":
                // The "brightness" argument must be present, since it is unboxed; the window
                // treats 0..1 as an override and a negative value as following the system setting.
                Double brightness = call.<Double>argument("brightness");
                WindowManager.LayoutParams lp = activity.get().getWindow().getAttributes();
                lp.screenBrightness = brightness.floatValue();
                activity.get().getWindow().setAttributes(lp);
                result.success(null);
                break;
            case "getBrightness":
                result.success(getBrightness());
                break;
            case "setBrightnessKeptOn":
                // Unboxing means the "on" argument must be supplied.
                boolean isKeepOn = call.<Boolean>argument("on");
                if (isKeepOn) {
                    System.out.println("Keeping screen on ");
                    activity.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    System.out.println("Not keeping screen on");
                    activity.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                break;
            case "isBrightnessKeptOn":
                // Reports whether the keep-screen-on bit is currently set in the window flags.
                int flags = activity.get().getWindow().getAttributes().flags;
                boolean isON = (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
                result.success(isON);
                break;
            case "testByMethodChannel":
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            case "getGeTuiIntentPayLoad":
                // Returns the "payload" extra of the launching intent, "" when there is no intent,
                // and null when the intent lacks that extra.
                Intent intent = activity.get().getIntent();
                if(intent != null){
                    String payload = intent.getStringExtra("payload");
                    result.success(payload);
                }else{
                    result.success("");
                }
                break;
            case "ptraceDebugger":
                // This may end the process, in which case no result is sent.
                this.ptraceDebugger();
                result.success(null);
                break;
            case "checkJailbrokenRoot":
                result.success(this.hasRootPrivilege());
                break;
            case "checkProxy":
                boolean checkProxy = this.isWifiProxy(context);
                result.success(checkProxy);
                break;
            case "createVideo":
                // Any exception from the conversion is logged and reported as false instead of as
                // a channel error.
                List<String> imagePaths = call.<List>argument("imagePaths");
                String inputVideo = call.<String>argument("inputVideo");
                String outputVideo = call.<String>argument("outputVideo");
                try{
                    ImageToVideoConverter.convertImagesToVideo(imagePaths, inputVideo, outputVideo);
                    result.success(true);
                }catch (Exception ex){
                    Log.e("createVideo",ex.toString());
                    result.success(false);
                }
                break;
            case "addListenVolume":
                this.addListenVolume();
                result.success(null);
                break;
            case "removeListenVolume":
                this.removeListenVolume();
                result.success(null);
                break;
            case "getVolume":
                result.success(this.getVolume());
                break;
            case "setVolume":
                Double volume = call.<Double>argument("volume");
                // The value is a 0..1 fraction that setVolume scales to the stream's steps.
                this.setVolume(volume.floatValue());
                result.success(null);
                break;
            case "openFlash":
                CameraManager cameraManager = (CameraManager) activity.get().getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The first entry of getCameraIdList is used; setTorchMode needs API 23, so on
                    // older devices nothing happens and success is still returned.
                    String cameraId = cameraManager.getCameraIdList()[0]; // 获取后置摄像头的 ID
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cameraManager.setTorchMode(cameraId, true); // 打开闪光灯
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.success(null);
                break;
            case "closeFlash":
                // Same steps as openFlash with the torch turned off; any exception, such as an
                // empty id list, is only printed.
                CameraManager cameraManager1 = (CameraManager) activity.get().getSystemService(Context.CAMERA_SERVICE);
                try {
                    String cameraId = cameraManager1.getCameraIdList()[0]; // 获取后置摄像头的 ID
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cameraManager1.setTorchMode(cameraId, false); // 关闭闪光灯
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.success(null);
                break;
            case "getAppVersion":
                String version = this.getVersionName();
                result.success(version);
                break;
            case "getDeviceInfo":
                // Three string entries: brand plus model, the release prefixed with "Android ",
                // and the default locale's language code.
                Map<String, String> deviceInfo = new HashMap<>();
                deviceInfo.put("name", Build.BRAND + " " + Build.MODEL);// 手机品牌 + 手机型号
                deviceInfo.put("version", "Android "+Build.VERSION.RELEASE);// "Android " + 版本
                deviceInfo.put("language", Locale.getDefault().getLanguage());// 系统语言
                result.success(deviceInfo);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Exits at once when the app is debuggable, then starts a thread that checks every 500 ms for
     * an attached Java debugger or a tracer, and also makes one immediate tracer check. Each call
     * starts another such thread.
     */
    private void ptraceDebugger() {
        if (this.isDebuggable()) {
            System.exit(0);
        }

        // 创建一个新的线程用于安全检测
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt is only printed, and the loop keeps polling.
                        Thread.sleep(500L);
                        if (Debug.isDebuggerConnected()) {
                            System.exit(0);
                        }
                        if (isUnderTraced()) {
                            System.exit(0);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread");
        thread.start();

        if (this.isUnderTraced()) {
            System.exit(0);
        }
    }

    /**
     * Reads /proc/<pid>/status and looks for the TracerPid line: "TracerPid:\t1234" splits into
     * two parts and gives 1234, so it returns true, while "TracerPid:\t0" gives false. A read or
     * parse error also gives false.
     */
    private boolean isUnderTraced() {
        String status = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        File file = new File(status);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    String[] arr = line.split(":");
                    if (arr.length == 2) {
                        String pidText = arr[1].trim();
                        int pid = Integer.parseInt(pidText);
                        if (pid != 0) {
                            return true;
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean isDebuggable() {
        // The flag comes from the installed application info, so it reflects the debuggable
        // setting of the installed app.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Any one of these paths existing is enough for hasRootPrivilege to report root.
     */
    private static final String[] rootRelatedDirs = {
            "/su", "/su/bin/su", "/sbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
            "/system/xbin/su", "/system/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/system/bin/cufsdosck", "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr", "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd", "/system/xbin/cufaevdd",
            "/system/bin/conbb", "/system/xbin/conbb"
    };
    //通过检查二进制文件来查找root权限
    public boolean hasRootPrivilege() {
        // Reports root when a listed file exists or the build tags contain "test-keys"; the loop
        // stops at the first match.
        boolean hasFinded = false;
        for (String dir : rootRelatedDirs) {
            File file = new File(dir);
            if (file.exists()) {
                hasFinded = true;
                break;
            }
        }
        boolean hasTestKey = android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys");
        return hasTestKey || hasFinded;
    }

    //检测当前网络的代理
    public boolean isWifiProxy(Context context) {
        // From API 14 on, the JVM properties http.proxyHost and http.proxyPort are used, and a
        // missing port becomes -1; a port that is not numeric makes parseInt throw.
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) { //4.0以上
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            if(portStr == null){
                portStr = "-1";
            }
            proxyPort = Integer.parseInt(portStr);
        }else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return !(TextUtils.isEmpty(proxyAddress) || (proxyPort == -1));
    }


    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The handler is removed before the channel reference is dropped, so no further calls
        // reach this instance.
        channel.setMethodCallHandler(null);
        channel = null;
        this.context = null;
        mVolumeChangeObserver.unregisterReceiver();
        mVolumeChangeObserver = null;
    }

    private float getVolume() {
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Current 7 of a maximum 15 gives about 0.467.
        float volume = currentVolume / maxVolume;
        return volume;
    }

    private void setVolume(float volume) {
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: 0.5 with a maximum of 15 gives 7.5, which the int cast below truncates to 7;
        // 1.2 gives 18, clamped to 15; a negative input becomes 0.
        float vol = volume * maxVolume;
        if(vol > maxVolume){
            vol = maxVolume;
        }
        if(vol <= 0){
            vol = 0;
        }
        // 修改STREAM_SYSTEM的音量可以改变系统音量，但是不会改变应用的音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)vol,
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * A negative window value means no override, so the system setting is read and scaled from
     * 0..255 to 0..1, turning 128 into about 0.502. If that setting is missing, 1 is returned.
     */
    private float getBrightness() {
        float systembright = 1;
        float value = activity.get().getWindow().getAttributes().screenBrightness;
        if (value < 0) {
            try {
                // 读取亮度值
                systembright = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                value = systembright;
            } catch (Settings.SettingNotFoundException e) {
                value = systembright;
                e.printStackTrace();
            }
        }
        return value;
    }

    // 获取版本信息
    private String getVersionName() {
        // Returns the installed versionName, or null when the package lookup fails.
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
