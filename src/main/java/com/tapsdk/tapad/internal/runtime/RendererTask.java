package com.tapsdk.tapad.internal.runtime;

/** Work the host API runs on a surface's renderer, on the main thread. */
public interface RendererTask {
    void apply(SurfaceRenderer renderer);
}
