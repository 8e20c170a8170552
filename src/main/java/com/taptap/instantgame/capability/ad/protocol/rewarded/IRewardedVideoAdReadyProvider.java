/*
 * Exposes a single boolean query, isLoadedReady, with no other state.
 */
package com.taptap.instantgame.capability.ad.protocol.rewarded;

public interface IRewardedVideoAdReadyProvider {

    public boolean isLoadedReady();
}
