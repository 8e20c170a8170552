/*
 * Forwards a MediaPlayer completion callback to VideoPlayerManager.onCompletion, adding the
 * MediaSurface and index fixed at construction so the manager can tell which player finished.
 */
package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaSurface track;
    public final VideoPlayerManager handler;
    public final int index;

    public MediaCompletionListener(int index, MediaSurface track, VideoPlayerManager handler) {
        this.handler = handler;
        this.track = track;
        this.index = index;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.handler.onCompletion(this.track, this.index, mp);
    }
}
