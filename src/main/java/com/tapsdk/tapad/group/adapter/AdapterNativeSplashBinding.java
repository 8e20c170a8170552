package com.tapsdk.tapad.group.adapter;

/** The SDK's layout a native splash is bound into; release takes the network's views out again. */
public interface AdapterNativeSplashBinding extends AdapterNativeFeedBinding {
    void release();
}
