/*
 * Forwards every audio focus change the platform reports to the held player, calling its
 * focusChanged with the same integer code.
 */
package com.melritec.nsh;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final Audio.Player player;

    public AudioFocusListener(Audio.Player player) {
        this.player = player;
    }

    @Override
    public final void onAudioFocusChange(int i) {
        this.player.focusChanged(i);
    }
}
