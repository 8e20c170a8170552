/*
 * Builds a custom ad from a unit id, a boxed Long interval and a style.
 */
package com.taptap.instantgame.capability.ad.protocol.custom;

public interface ICreateCustomAd {

    public ICustomAd createCustomAd(String adUnitId, Long interval, CustomAdStyle style);
}
