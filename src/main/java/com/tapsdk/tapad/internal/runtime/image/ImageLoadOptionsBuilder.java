package com.tapsdk.tapad.internal.runtime.image;

/** Settings for one image load; a size of 0 keeps the image's own size. */
public final class ImageLoadOptionsBuilder {
    public int widthPx;
    public int heightPx;
    /** Shown while loading, for loads into a view (0 for none). */
    public int placeholderRes;
    /** Shown when the load fails, for loads into a view (0 for none). */
    public int errorRes;
}
