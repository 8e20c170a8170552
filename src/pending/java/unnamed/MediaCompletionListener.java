package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.L0;
import com.tapsdk.tapad.internal.runtime.Q0;

/**
 * Passes the completed MediaPlayer, together with this listener's track and index, to the handler.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final L0 track;
    public final Q0 handler;
    public final int index;

    public MediaCompletionListener(int index, L0 track, Q0 handler) {
        this.handler = handler;
        this.track = track;
        this.index = index;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.handler.b(this.track, this.index, mp);
    }
}
