package com.u3d.webglhost.video;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video view of one game video, tagged with the engine's handle of that video.
 */
public class CustomVideoView extends VideoView {
    public final long nativeHandle;

    public CustomVideoView(Context context, long nativeHandle) {
        super(context);
        this.nativeHandle = nativeHandle;
    }
}
