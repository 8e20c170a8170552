package com.tapsdk.tapad.internal.runtime;

/** An ad video's prepare timed out or failed and is being tried again. */
public interface PrepareTimeoutListener {
    void onRetry(int id, int what, String message);
}
