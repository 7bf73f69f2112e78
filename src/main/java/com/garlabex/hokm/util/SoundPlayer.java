/*
 * One instance per process owns a pool of two streams on the music stream. getInstance creates it
 * from the application context and starts loading both sounds. The play methods then play a sound
 * once at full volume.
 */
package com.garlabex.hokm.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garlabex.hokm.R;

/**
 * Plays the short result sounds. They are loaded when the instance is first made, so they are
 * ready by the end of a match.
 */
public class SoundPlayer {

    private static SoundPlayer instance;
    /**
     * At most two sounds play at once; load works asynchronously, so a play call made before
     * loading ends plays nothing.
     */
    private final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final int winSound, loseSound;

    private SoundPlayer(Context context) {
        winSound = soundPool.load(context, R.raw.win, 1);
        loseSound = soundPool.load(context, R.raw.lose, 1);
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) instance = new SoundPlayer(context.getApplicationContext());
        return instance;
    }

    public void playWinSound() {
        // Full left and right volume, priority 1, loop 0 so no repeat, normal rate.
        soundPool.play(winSound, 1, 1, 1, 0, 1);
    }

    public void playLoseSound() {
        soundPool.play(loseSound, 1, 1, 1, 0, 1);
    }
}
