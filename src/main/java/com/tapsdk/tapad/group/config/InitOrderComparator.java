package com.tapsdk.tapad.group.config;

import java.util.Comparator;

/** Initializes the SDK's own network first, then the others by network id. */
public final class InitOrderComparator implements Comparator<AdapterEntry> {
    @Override
    public int compare(AdapterEntry a, AdapterEntry b) {
        return Integer.compare(a.networkType.getValue(), b.networkType.getValue());
    }
}
