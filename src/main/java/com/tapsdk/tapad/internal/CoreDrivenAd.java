package com.tapsdk.tapad.internal;

/** An ad driven by a core instance: its named events, and the ids its reports carry. */
public interface CoreDrivenAd {
    void handleEvent(String method, String json);

    String getTrackId();

    String getRequestUuid();
}
