package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.view.SurfaceView;

/** The surface-mode video view; fixedWidth/fixedHeight are the video size its buffer was set to. */
public final class VideoSurfaceView extends SurfaceView {
    public int fixedWidth;
    public int fixedHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }
}
