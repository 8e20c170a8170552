package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

/**
 * Hands the player's video size event, with this listener's video and id, to the manager.
 */
public final class MediaVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final MediaSurface info;
    public final VideoPlayerManager manager;
    public final int id;

    public MediaVideoSizeListener(int id, MediaSurface info, VideoPlayerManager manager) {
        this.id = id;
        this.info = info;
        this.manager = manager;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        this.manager.onVideoSizeChanged(this.info, this.id, mp, width, height);
    }
}
