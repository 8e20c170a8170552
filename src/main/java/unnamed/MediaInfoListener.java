/*
 * Binds one video's surface and id to a MediaPlayer info callback, so the shared manager can tell
 * which video the event is for. Whatever the manager returns goes back to MediaPlayer as whether
 * the info was handled.
 */
package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

/**
 * Hands the player's info event, with this listener's video and id, to the manager.
 */
public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    public final MediaSurface info;
    public final VideoPlayerManager manager;
    public final int id;

    public MediaInfoListener(int id, MediaSurface info, VideoPlayerManager manager) {
        this.id = id;
        this.info = info;
        this.manager = manager;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return this.manager.onInfo(this.info, this.id, mp, what, extra);
    }
}
