package com.tapsdk.tapad.internal.selfrender;

/**
 * What a rewarded ad's exit guard and its self-rendered view are set up with: the ad's request id,
 * its track id and the network's store product info (handed on whole, so never marked too large).
 */
public final class ExitGuardConfig {
    public final String requestId;
    public final String trackId;
    public final Object storeProductInfo;
    public final boolean storeProductInfoTooLarge;

    public ExitGuardConfig(String requestId, String trackId, Object storeProductInfo) {
        this.requestId = requestId;
        this.trackId = trackId;
        this.storeProductInfo = storeProductInfo;
        this.storeProductInfoTooLarge = false;
    }
}
