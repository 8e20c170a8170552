package com.tapsdk.tapad.group.config;

/** Where an adapter registry reports how a configuration request ended. */
public interface ResultCallback {
    void onResult(long originId, boolean succeeded, int code, String message);
}
