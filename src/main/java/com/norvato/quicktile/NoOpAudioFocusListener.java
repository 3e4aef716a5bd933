/*
 * Audio focus listener that ignores every focus change, so focus requests need no callback
 * handling.
 */
package com.norvato.quicktile;

import android.media.AudioManager;

public final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    // No-op implementation for AudioFocusListener
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
