/*
 * Immutable splash load request for an AdapterSplashLoader. It wraps the shared AdapterLoadRequest
 * with image size, bid floor, self-render, priority, timeout and double-window settings.
 * Orientation and the preload flag are not stored twice: the last two getters read through to the
 * common request, so common must be non-null before either is called.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterSplashLoadRequest {
    private final AdapterLoadRequest common;
    private final int acceptedImageWidthPx;
    private final int acceptedImageHeightPx;
    private final int bidFloor;
    private final boolean selfRendered;
    private final int priority;
    /**
     * Timeout in milliseconds, stored as given; zero or negative values are not rejected here.
     */
    private final long timeoutMillis;
    private final boolean doubleWindow;

    public AdapterSplashLoadRequest(AdapterLoadRequest common, int acceptedImageWidthPx, int acceptedImageHeightPx, int bidFloor,
                                    boolean selfRendered, int priority, long timeoutMillis, boolean doubleWindow) {
        this.common = common;
        this.acceptedImageWidthPx = acceptedImageWidthPx;
        this.acceptedImageHeightPx = acceptedImageHeightPx;
        this.bidFloor = bidFloor;
        this.selfRendered = selfRendered;
        this.priority = priority;
        this.timeoutMillis = timeoutMillis;
        this.doubleWindow = doubleWindow;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public int getAcceptedImageWidthPx() {
        return acceptedImageWidthPx;
    }

    public int getAcceptedImageHeightPx() {
        return acceptedImageHeightPx;
    }

    public int getBidFloor() {
        return bidFloor;
    }

    public boolean isSelfRendered() {
        return selfRendered;
    }

    public int getPriority() {
        return priority;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isDoubleWindow() {
        return doubleWindow;
    }

    /**
     * Reads through to common, so a null common throws NullPointerException here rather than at
     * construction.
     */
    public int getScreenOrientation() {
        return common.getScreenOrientation();
    }

    /** The network preloads its splash material only on a preload round. */
    public boolean isProviderPreload() {
        return common.isPreload();
    }
}
