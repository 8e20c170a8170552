/*
 * Receives an integer result code, as in TapDBResultCode, and a message.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

public interface TapDBResultCallback {
    void onResult(int code, String message);
}
