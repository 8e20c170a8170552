package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

/**
 * Hands the player's prepared event, with this listener's video and id, to the manager.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaSurface info;
    public final VideoPlayerManager manager;
    public final int id;

    public MediaPreparedListener(int id, MediaSurface info, VideoPlayerManager manager) {
        this.id = id;
        this.info = info;
        this.manager = manager;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.manager.onPrepared(this.info, this.id, mp);
    }
}
