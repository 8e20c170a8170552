package com.tapsdk.tapad.internal.runtime.bundle;

/** Names the bundle an update was delivered for. */
public final class BundleInfo {
    public final String name;

    public BundleInfo(String name) {
        this.name = name;
    }
}
