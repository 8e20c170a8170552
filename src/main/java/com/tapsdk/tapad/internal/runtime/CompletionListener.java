package com.tapsdk.tapad.internal.runtime;

/** An ad video played to its end. */
public interface CompletionListener {
    void onCompletion(int id);
}
