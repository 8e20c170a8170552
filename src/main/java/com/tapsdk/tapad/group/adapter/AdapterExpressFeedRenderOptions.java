/*
 * An immutable render size in pixels plus an autoplay switch, handed to an express feed session's
 * render methods.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterExpressFeedRenderOptions {
    private final int widthPx;
    private final int heightPx;
    private final boolean autoPlayAlways;

    /**
     * Values are stored as given; zero or negative sizes pass through unchecked.
     */
    public AdapterExpressFeedRenderOptions(int widthPx, int heightPx, boolean autoPlayAlways) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.autoPlayAlways = autoPlayAlways;
    }

    public int getWidthPx() {
        return widthPx;
    }

    public int getHeightPx() {
        return heightPx;
    }

    public boolean isAutoPlayAlways() {
        return autoPlayAlways;
    }
}
