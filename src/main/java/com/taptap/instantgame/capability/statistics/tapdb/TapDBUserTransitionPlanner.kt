/*
 * Carries a user-switch result: events to emit, the prior runtime snapshot and an optional
 * duration checkpoint.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.JsonObject

internal object TapDBUserTransitionPlanner {
    fun plan(
        runtime: TapDBRuntimeSession,
        deviceId: String,
        installUuid: String,
        rawUserId: String?,
        foregroundTimeMillis: Long,
        timeMillis: Long,
        logId: () -> String,
        resumeForeground: Boolean = true,
        rawTapTapId: String? = runtime.currentTapTapId(),
    ): TapDBUserTransitionPlan? {
        val userId = TapDBEventValidator.normalizedUserId(rawUserId)
        val tapTapId = TapDBEventValidator.normalizedTapTapId(rawTapTapId)
        // Compares the normalized ids, so raw values that normalize to the same ids cause no
        // transition and no change to the session.
        if (userId == runtime.currentUserId() && tapTapId == runtime.currentTapTapId()) {
            return null
        }
        val previousSnapshot = runtime.snapshot()
        // Ends foreground first so that time up to foregroundTimeMillis is counted in the duration
        // read below.
        if (previousSnapshot.foreground) {
            runtime.endForeground(foregroundTimeMillis)
        }
        // Both the seconds and the sub-second remainder are read before clearDuration resets them;
        // with 5_750 ms recorded, the remainder is 750 ms.
        val previousSeconds = runtime.availableDurationSeconds()
        // 不足一秒的部分留作检查点
        val remainderMillis = runtime.currentDurationMillis() % 1_000L
        val events = buildList<JsonObject> {
            // Zero whole seconds gives no play event, and a null result from playGame is skipped.
            if (previousSeconds > 0L) {
                TapDBEventFactory.playGame(
                    runtime,
                    deviceId,
                    installUuid,
                    previousSeconds,
                    timeMillis,
                    logId(),
                )?.let(::add)
            }
            // Runs after playGame, which got the runtime while it still held the old ids.
            runtime.clearDuration()
            runtime.updateUserId(userId)
            runtime.updateTapTapId(tapTapId)
            // A null user gets no login or device events, and requireNotNull throws if track
            // returns null here.
            userId?.let {
                add(
                    requireNotNull(
                        TapDBEventFactory.track(
                            runtime,
                            deviceId,
                            installUuid,
                            "user_login",
                            null,
                            timeMillis,
                            logId(),
                        )
                    )
                )
                add(TapDBEventFactory.deviceHasUserUpdate(runtime, deviceId))
            }
        }
        // Restarts at the same foregroundTimeMillis, so no gap is lost; with resumeForeground
        // false, timing stays stopped.
        if (previousSnapshot.foreground && resumeForeground) {
            runtime.beginForeground(foregroundTimeMillis)
        }
        // The leftover milliseconds are saved under the previous user and TapTap id with the next
        // event index, and only when that user was non-null.
        val remainder = if (remainderMillis > 0L && previousSnapshot.userId != null) {
            TapDBDurationCheckpointPlan(
                checkpointId = logId(),
                userId = requireNotNull(previousSnapshot.userId),
                durationMillis = remainderMillis,
                eventIndex = runtime.currentEventIndex() + 1L,
                updatedAt = timeMillis,
                taptapId = previousSnapshot.taptapId,
            )
        } else {
            null
        }
        return TapDBUserTransitionPlan(events, previousSnapshot, remainder)
    }

    /**
     * Only restores the snapshot; ids already drawn from logId and events already built are not
     * undone.
     */
    fun rollback(runtime: TapDBRuntimeSession, plan: TapDBUserTransitionPlan) {
        runtime.restore(plan.previousSnapshot)
    }
}
