package com.taptap.instantgame.capability.ad.protocol.track;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;

@ApiMarker
public abstract class AdTrackActionInfo {

    /**
     * Outside code must use the marker constructor, which ignores its argument.
     */
    private AdTrackActionInfo() {
    }

    public AdTrackActionInfo(DefaultConstructorMarker marker) {
        this();
    }
}
