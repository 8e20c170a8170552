package com.tapsdk.tapad.group.ads;

/** The size a banner slot was requested with; -1 leaves that side to match its parent. */
public final class AdSlotConfig {
    public final int width;
    public final int height;

    public AdSlotConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
