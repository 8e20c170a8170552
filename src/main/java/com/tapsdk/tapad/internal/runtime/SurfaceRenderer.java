package com.tapsdk.tapad.internal.runtime;

/**
 * The view that renders a runtime surface (a full-screen ad activity's or an inline host's). A
 * surface binding holds at most one at a time; overlays and videos are keyed by it.
 */
public interface SurfaceRenderer {
}
