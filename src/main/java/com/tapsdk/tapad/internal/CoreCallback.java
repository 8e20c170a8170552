package com.tapsdk.tapad.internal;

/**
 * An SDK ad format driven by a core instance: its named events, and the request uuid and track id
 * that its Ionia show/touch/close signals carry.
 */
public interface CoreCallback {
    void onWasmEvent(String event, String payload);

    String getRequestUuid();

    String getAdTrackId();
}
