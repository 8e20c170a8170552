/*
 * Builds an interstitial ad from nothing but its ad unit id.
 */
package com.taptap.instantgame.capability.ad.protocol.interstitial;

public interface ICreateInterstitialAd {

    public IInterstitialAd createInterstitialAd(String adUnitId);
}
