/*
 * Immutable holder for two pool counts, available and active; toString writes the available part
 * itself and passes the active count, the closing brace and the builder to a shared helper.
 */
package com.tapsdk.tapad.internal.video;

import unnamed.CommonUtils;

public final class PoolStats {
    public final int available;
    public final int active;

    public PoolStats(int available, int active) {
        this.available = available;
        this.active = active;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("PoolStats{available=").append(available).append(", active=");
        return CommonUtils.appendIntAndSuffix(active, "}", builder);
    }
}
