package com.tapsdk.tapad.feed;

/**
 * How a feed ad's video plays.
 */
public final class VideoOption {

    public enum AutoPlayPolicy {
        ALWAYS,
        WIFI,
        NEVER
    }

    public AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.ALWAYS;
}
