/*
 * Tracks which runtime ids have a pending lifecycle retry. schedule returns false for an id that
 * is already pending, consume returns true once and removes the id, and cancel removes it without
 * reporting. The ids are kept as a set, so each runtime has at most one pending retry.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class TapDBLifecycleRetryRegistry {
    private final Set<String> runtimeIds = new LinkedHashSet<>();

    public final void cancel(String runtimeId) {
        Intrinsics.checkNotNullParameter(runtimeId, "runtimeId");
        this.runtimeIds.remove(runtimeId);
    }

    public final boolean consume(String runtimeId) {
        Intrinsics.checkNotNullParameter(runtimeId, "runtimeId");
        return this.runtimeIds.remove(runtimeId);
    }

    public final boolean schedule(String runtimeId) {
        Intrinsics.checkNotNullParameter(runtimeId, "runtimeId");
        return this.runtimeIds.add(runtimeId);
    }
}
