package com.tapsdk.tapad.internal.runtime;

/** An ad video's frame size became known or changed. */
public interface VideoSizeListener {
    void onVideoSizeChanged(int id, int width, int height);
}
