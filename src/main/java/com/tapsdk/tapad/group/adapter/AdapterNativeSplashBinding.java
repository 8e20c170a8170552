package com.tapsdk.tapad.group.adapter;

/** A native splash bound into the SDK's container; release takes the network's views out again. */
public interface AdapterNativeSplashBinding {
    void release();
}
