/*
 * Immutable value holding every field one network load needs. The interstitial, reward and splash
 * requests wrap it as their common part and add their own fields. Every value is set once in the
 * constructor and returned by getters with no checks, so null strings or zero sizes pass through
 * as given.
 */
package com.tapsdk.tapad.group.adapter;

/** What one route asks its network for: the code bit (placement), size, count and context. */
public final class AdapterLoadRequest {
    private final String placementId;
    /**
     * Width and height in pixels that the media accepts; negative or zero values are not rejected
     * here.
     */
    private final int acceptedWidthPx;
    private final int acceptedHeightPx;
    /**
     * Number of ads asked for in one load; results come back through onSuccess as a list, so one
     * load may yield several sessions.
     */
    private final int adCount;
    private final int screenOrientation;
    private final long minaId;
    private final String query;
    private final String metadata;
    /**
     * AdapterSplashLoadRequest.isProviderPreload returns this value unchanged.
     */
    private final boolean preload;

    public AdapterLoadRequest(String placementId, int acceptedWidthPx, int acceptedHeightPx, int adCount,
                              int screenOrientation, long minaId, String query, String metadata, boolean preload) {
        this.placementId = placementId;
        this.acceptedWidthPx = acceptedWidthPx;
        this.acceptedHeightPx = acceptedHeightPx;
        this.adCount = adCount;
        this.screenOrientation = screenOrientation;
        this.minaId = minaId;
        this.query = query;
        this.metadata = metadata;
        this.preload = preload;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAcceptedWidthPx() {
        return acceptedWidthPx;
    }

    public int getAcceptedHeightPx() {
        return acceptedHeightPx;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public long getMinaId() {
        return minaId;
    }

    public String getQuery() {
        return query;
    }

    public String getMetadata() {
        return metadata;
    }

    public boolean isPreload() {
        return preload;
    }
}
