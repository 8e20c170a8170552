package com.tapsdk.tapad.internal.selfrender;

import java.util.ArrayList;
import java.util.List;

/** The request a self-rendered splash was won for: its ids and the mediation's decision tags. */
public final class SplashRequest {
    public final String requestId;
    public final String trackId;
    public final List<String> decisionTags;

    public SplashRequest(String requestId, String trackId, List<String> decisionTags) {
        this.requestId = requestId == null ? "" : requestId;
        this.trackId = trackId == null ? "" : trackId;
        this.decisionTags = decisionTags == null ? new ArrayList<>() : new ArrayList<>(decisionTags);
    }
}
