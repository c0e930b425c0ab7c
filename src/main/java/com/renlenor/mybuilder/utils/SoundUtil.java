package com.renlenor.mybuilder.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import androidx.annotation.RawRes;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Plays short raw sounds with a short vibration. Observe it from a lifecycle so the player is
 * released on destroy.
 */
public class SoundUtil implements LifecycleObserver {
    private static final long VIBRATE_MS = 50;

    private final Context context;
    private MediaPlayer player;

    public SoundUtil(Context context) {
        this.context = context;
    }

    /**
     * Stops any sound still playing, then plays this one.
     */
    public void playSoundAndVibrate(@RawRes int sound) {
        release();
        // create returns null when the sound cannot be prepared; the vibration still happens.
        player = MediaPlayer.create(context, sound);
        if (player != null) {
            player.setOnCompletionListener(mp -> release());
            player.start();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
