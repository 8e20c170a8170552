package com.tapsdk.tapad.internal.runtime;

import android.media.MediaPlayer;

/** Takes a player's video size changes with the holder and index VideoSizeListener was made for. */
public interface VideoSizeChangeCallback {
    void c(VideoPlayerHolder holder, int index, MediaPlayer mediaPlayer, int width, int height);
}
