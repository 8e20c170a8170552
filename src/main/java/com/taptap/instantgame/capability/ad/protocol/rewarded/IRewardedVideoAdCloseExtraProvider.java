/*
 * Exposes a single string through getCloseExtra, with no stated constraint on its content.
 */
package com.taptap.instantgame.capability.ad.protocol.rewarded;

public interface IRewardedVideoAdCloseExtraProvider {

    public String getCloseExtra();
}
