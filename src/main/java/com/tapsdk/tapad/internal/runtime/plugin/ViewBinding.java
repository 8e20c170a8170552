package com.tapsdk.tapad.internal.runtime.plugin;

import com.tapsdk.tapad.internal.runtime.VideoContainerLayout;

/**
 * A video attached into an anchor view: its handle and view, what tears it down, and the anchor's
 * clickability to restore once the video leaves.
 */
public final class ViewBinding {
    public int videoHandle;
    public VideoContainerLayout videoView;
    public Runnable detachAction;
    public boolean videoClickable;
    public boolean anchorClickable;
}
