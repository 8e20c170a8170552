package com.tapsdk.tapad.internal.runtime;

/** An ad video's position and length, in seconds, while it plays. */
public interface ProgressListener {
    void onProgress(int id, float position, float duration);
}
