package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.config.AdapterOptions;

import java.util.Comparator;

/** Orders detected networks by network id; entries without a network go last. */
public final class NetworkComparator implements Comparator<Object> {
    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(id((AdapterOptions) a), id((AdapterOptions) b));
    }

    private static int id(AdapterOptions options) {
        return options.networkType == null ? Integer.MAX_VALUE : options.networkType.getValue();
    }
}
