package com.tapsdk.tapad.internal.runtime;

/** An owner of a runtime surface (an ad activity or an inline host) that the runtime talks to. */
public interface SurfaceCallback {
    /** An event the core sent to this surface, with its JSON detail. */
    void onSurfaceEvent(String event, String message);

    /** Closes the surface; callable from any thread. */
    void closeOnMainThread();

    boolean isClosed();
}
