package com.tapsdk.tapad.internal.runtime.fallback;

/** Ties a rendered fallback view back to the session that drew it (close and back go there). */
public final class RenderCallback {
    public final FallbackSession session;

    public RenderCallback(FallbackSession session) {
        this.session = session;
    }
}
