package com.taptap.instantgame.capability.ad.protocol.track;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;

@ApiMarker
public abstract class AdTrackActionInfo {

    /**
     * The subclasses (load, video and view-state infos) call this one; the marker constructor
     * ignores its argument.
     */
    protected AdTrackActionInfo() {
    }

    public AdTrackActionInfo(DefaultConstructorMarker marker) {
        this();
    }
}
