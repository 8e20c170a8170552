package com.tapsdk.tapad.group.config;

import java.util.Collections;
import java.util.List;

/** The networks a configuration epoch may load from; EMPTY until a configuration is in force. */
public final class AdapterSet {
    public static final AdapterSet EMPTY = new AdapterSet(0L, Collections.emptyList());

    public final long epoch;
    public final List<Integer> networks;

    public AdapterSet(long epoch, List<Integer> networks) {
        this.epoch = epoch;
        this.networks = networks;
    }

    public boolean isEmpty() {
        return networks == null || networks.isEmpty();
    }
}
