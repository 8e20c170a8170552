package unnamed;

import android.media.AudioManager;

import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

/**
 * Forwards the raw focus change to the target, the ad SDK's VideoPlayerManager (kind 1). media3's
 * own AudioFocusManager listener (kind 0) is the library's.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final int kind;
    public final Object target;

    public AudioFocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (kind) {
            default:
                ((VideoPlayerManager) target).onAudioFocusChange(focusChange);
                return;
        }
    }
}
