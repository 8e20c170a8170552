package com.tapsdk.tapad.group;

/** Waits for the pool to hand out an ad for a slot: the loaded ad with its entry, or why there is none. */
public interface AdState {
    void onFailure(int code, String message);

    void onReady(Object rawAd, PooledAd entry);
}
