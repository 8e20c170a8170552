package com.tapsdk.tapad.internal.runtime;

/** An ad video failed; called on the main thread. */
public interface ErrorListener {
    void onError(int id, int what, String message);
}
