/*
 * Carries one interstitial load: the shared AdapterLoadRequest as its common part plus three
 * format flags. All four are fixed at construction and read by an AdapterInterstitialLoader.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterInterstitialLoadRequest {
    private final AdapterLoadRequest common;
    /**
     * Stored on its own, apart from common.isPreload(), whereas the splash request reads its
     * preload flag through to the common request.
     */
    private final boolean providerPreload;
    private final boolean selfRendered;
    private final boolean doubleWindow;

    public AdapterInterstitialLoadRequest(AdapterLoadRequest common, boolean providerPreload, boolean selfRendered, boolean doubleWindow) {
        this.common = common;
        this.providerPreload = providerPreload;
        this.selfRendered = selfRendered;
        this.doubleWindow = doubleWindow;
    }

    public AdapterLoadRequest getCommon() {
        return common;
    }

    public boolean isProviderPreload() {
        return providerPreload;
    }

    public boolean isSelfRendered() {
        return selfRendered;
    }

    public boolean isDoubleWindow() {
        return doubleWindow;
    }
}
