package com.tapsdk.tapad.internal.runtime.plugin;

/**
 * The core's callbacks for one image bind: cancelled, failed (onLoadEventId) and finished; -1 for
 * a callback it does not want.
 */
public final class ImageBindConfig {
    public final int cancelEventId;
    public final int onLoadEventId;
    public final int onFinishEventId;

    public ImageBindConfig(int cancelEventId, int onLoadEventId, int onFinishEventId) {
        this.cancelEventId = cancelEventId;
        this.onLoadEventId = onLoadEventId;
        this.onFinishEventId = onFinishEventId;
    }
}
