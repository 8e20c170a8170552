package com.tapsdk.tapad.internal.runtime;

/** An ad video is prepared and can play. */
public interface PreparedListener {
    void onPrepared(int id);
}
