package com.tapsdk.tapad.internal.runtime;

/** An ad video drew its first frame. */
public interface FirstFrameListener {
    void onFirstFrame(int id);
}
