package com.taptap.instantgame.capability.statistics.tapdb;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Merges overlapping requests so that only the first begin() starts one. It holds no lock of its
 * own.
 */
public final class TapDBIdentityRequestGate<C> {
    private boolean isInFlight;
    private final List<C> waiters = new ArrayList<>();

    /**
     * Clears the flag and returns the waiters in arrival order, leaving the list empty for the
     * next round.
     */
    public final List<C> complete() {
        this.isInFlight = false;
        List<C> list = CollectionsKt.toList(this.waiters);
        this.waiters.clear();
        return list;
    }

    public final boolean isInFlight() {
        return this.isInFlight;
    }

    /**
     * Returns true only for the call that starts a request. A null waiter still marks the request
     * as in flight.
     */
    public final boolean begin(C waiter) {
        if (waiter != null) {
            this.waiters.add(waiter);
        }
        boolean started = !this.isInFlight;
        this.isInFlight = true;
        return started;
    }
}
