package com.tapsdk.tapad.internal;

/** The outcome of a rewarded ad controller's load, on the main thread. */
public interface RewardLoadCallback {
    void onLoaded(RewardAdController controller);

    void onFailed(Exception error);
}
