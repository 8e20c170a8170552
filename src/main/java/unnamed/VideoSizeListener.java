package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.VideoPlayerHolder;
import com.tapsdk.tapad.internal.runtime.Q0;

/**
 * Forwards each size change to the callback together with the index and holder fixed at
 * construction.
 */
public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final int index;
    public final VideoPlayerHolder holder;
    public final Q0 callback;

    public VideoSizeListener(int index, VideoPlayerHolder holder, Q0 callback) {
        this.holder = holder;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        this.callback.c(this.holder, this.index, mediaPlayer, width, height);
    }
}
