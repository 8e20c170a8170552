/*
 * Relays MediaPlayer video size changes to a callback, adding the holder and index given at
 * construction so one callback can tell several players apart.
 */
package unnamed;

import android.media.MediaPlayer;

import com.tapsdk.tapad.internal.runtime.VideoPlayerHolder;
import com.tapsdk.tapad.internal.runtime.VideoSizeChangeCallback;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final int index;
    public final VideoPlayerHolder holder;
    public final VideoSizeChangeCallback callback;

    public VideoSizeListener(int index, VideoPlayerHolder holder, VideoSizeChangeCallback callback) {
        this.holder = holder;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // Width and height are passed through unchanged, as reported by the player.
        this.callback.c(this.holder, this.index, mediaPlayer, width, height);
    }
}
