/*
 * Copies a builder's size and drawable settings into final fields, so later edits to the builder
 * do not reach this object.
 */
package com.tapsdk.tapad.internal.runtime.image;

public final class ImageLoadOptions {
    public final int widthPx;
    public final int heightPx;
    public final int placeholderRes;
    public final int errorRes;

    public ImageLoadOptions(ImageLoadOptionsBuilder builder) {
        this.widthPx = builder.widthPx;
        this.heightPx = builder.heightPx;
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
    }
}
