/*
 * Registers a receiver for the volume-changed broadcast and, for each broadcast about the music
 * stream, reads that stream's current volume from AudioManager and passes it to the listener. The
 * receiver field doubles as the registration flag, so registerReceiver and unregisterReceiver can
 * each be called more than once. They should still be paired, so the context does not keep the
 * receiver. The listener may be set or replaced at any time; while none is set, broadcasts are
 * received but dropped.
 */
package com.example.mooeli_ffi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Listens for the system's volume-changed broadcast and tells the listener the music stream's
 * current volume.
 */
public class VolumeChangeObserver {
    /**
     * Used both in the IntentFilter and again in onReceive.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    /**
     * Names the stream that changed; onReceive defaults it to -1 when absent, which never equals
     * STREAM_MUSIC.
     */
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private final Context context;
    private final AudioManager audioManager;
    /**
     * Null means broadcasts are ignored rather than failing.
     */
    private VolumeChangeListener volumeChangeListener;
    /**
     * Non-null exactly while a receiver is registered with the context.
     */
    private VolumeBroadcastReceiver volumeBroadcastReceiver;

    public VolumeChangeObserver(Context context) {
        this.context = context;
        // Kept so each broadcast reports the volume read at that moment rather than a value taken
        // from the intent.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    public void registerReceiver() {
        // A second call keeps the first receiver, so one unregisterReceiver call is enough.
        if (volumeBroadcastReceiver != null) {
            return;
        }
        volumeBroadcastReceiver = new VolumeBroadcastReceiver();
        context.registerReceiver(volumeBroadcastReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    /** Does nothing when no receiver is registered. */
    public void unregisterReceiver() {
        if (volumeBroadcastReceiver != null) {
            context.unregisterReceiver(volumeBroadcastReceiver);
            // Cleared so a later registerReceiver can register again and a repeated unregister
            // does not reach Context.unregisterReceiver, which throws for a receiver not
            // registered.
            volumeBroadcastReceiver = null;
        }
    }

    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC
                    && volumeChangeListener != null) {
                // Reports a value from 0 up to the music stream's maximum volume.
                volumeChangeListener.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }
}
