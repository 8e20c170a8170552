/*
 * Prepares the events for a runtime that stopped without a normal end. It snapshots the session,
 * builds a play_game event for the whole seconds of unreported duration and a duration checkpoint
 * for the leftover milliseconds, then clears the duration and the user id. The returned plan keeps
 * the earlier snapshot, so rollback can put the session back exactly as it was before plan ran.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import com.google.gson.JsonObject;

import kotlin.jvm.internal.Intrinsics;

public final class TapDBInterruptedRuntimeRecoveryPlanner {
    public static final TapDBInterruptedRuntimeRecoveryPlanner INSTANCE = new TapDBInterruptedRuntimeRecoveryPlanner();

    private TapDBInterruptedRuntimeRecoveryPlanner() {
    }

    public final TapDBInterruptedRuntimeRecoveryPlan plan(TapDBRuntimeSession runtime, String deviceId, String installUuid, long timestamp, String logId) {
        Intrinsics.checkNotNullParameter(runtime, "runtime");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(installUuid, "installUuid");
        Intrinsics.checkNotNullParameter(logId, "logId");
        TapDBRuntimeSnapshot snapshot = runtime.snapshot();
        long availableDurationSeconds = runtime.availableDurationSeconds();
        TapDBDurationCheckpointPlan checkpointPlan = null;
        // For example, 125,400 ms gives 125 seconds for play_game and 400 ms for the checkpoint. A
        // checkpoint is planned only when such a remainder exists and a user id is set.
        Long remainderMillis = Long.valueOf(runtime.currentDurationMillis() % 1000);
        Long pendingMillis = (remainderMillis.longValue() <= 0 || snapshot.getUserId() == null) ? null : remainderMillis;
        if (pendingMillis != null) {
            long longValue = pendingMillis.longValue();
            String userId = snapshot.getUserId();
            if (userId == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            String taptapId = snapshot.getTaptapId();
            // With a stored index of 7 and whole seconds to report, play_game takes 8 and the
            // checkpoint 9. With no whole seconds the checkpoint takes 8.
            long eventIndex = snapshot.getEventIndex() + 1;
            // The play_game event, when emitted, takes the next index first.
            checkpointPlan = new TapDBDurationCheckpointPlan(logId, userId, longValue, eventIndex + (availableDurationSeconds > 0 ? 1 : 0), timestamp, taptapId);
        }
        JsonObject playGame = availableDurationSeconds > 0 ? TapDBEventFactory.INSTANCE.playGame(runtime, deviceId, installUuid, availableDurationSeconds, timestamp, logId) : null;
        if (availableDurationSeconds > 0 && playGame == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Clearing the duration and the user id keeps the same time from being planned again. Both
        // are part of the snapshot, so rollback restores them.
        runtime.clearDuration();
        runtime.updateUserId(null);
        return new TapDBInterruptedRuntimeRecoveryPlan(playGame, snapshot, checkpointPlan);
    }

    public final void rollback(TapDBRuntimeSession runtime, TapDBInterruptedRuntimeRecoveryPlan plan) {
        Intrinsics.checkNotNullParameter(runtime, "runtime");
        Intrinsics.checkNotNullParameter(plan, "plan");
        runtime.restore(plan.getPreviousSnapshot());
    }
}
