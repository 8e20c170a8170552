package com.tapsdk.tapad.internal.runtime.view;

/** Receives a cached or loaded animation JSON; null when the load failed. */
public interface JsonCallback {
    void onResult(String json);
}
