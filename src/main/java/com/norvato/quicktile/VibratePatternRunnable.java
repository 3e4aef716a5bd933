/*
 * Holds a vibrator and a pattern and, when run, plays that pattern a single time.
 */
package com.norvato.quicktile;

import android.os.Vibrator;

/** Plays one vibration pattern once. */
public final class VibratePatternRunnable implements Runnable {
    public final Vibrator vibrator;
    public final long[] pattern;

    public VibratePatternRunnable(Vibrator vibrator, long[] pattern) {
        this.vibrator = vibrator;
        this.pattern = pattern;
    }

    @Override
    public void run() {
        // A repeat index of -1 makes the vibrator stop after the last entry instead of looping.
        vibrator.vibrate(pattern, -1);
    }
}
