package com.tapsdk.tapad.internal.runtime;

import android.view.Surface;

/** Told when the video view's surface of a generation can be drawn into, and when it is gone. */
public interface SurfaceListener {
    void onSurfaceReady(Surface surface, int generation);

    void onSurfaceLost(int generation);
}
