package com.tapsdk.tapad.internal;

/**
 * The failure half every load listener of the ad network has.
 */
public interface CommonListener {
    void onError(int code, String message);
}
