/*
 * Turns stored duration checkpoints of runtimes that are no longer active into a reporting plan. A
 * first pass sorts each inactive checkpoint into stale, promotable (at least one whole second) or
 * sub-second. A second pass merges sub-second checkpoints that share app, region, user and TapTap
 * id: the sum is promoted when it reaches a second and is otherwise compacted into one entity. A
 * per-runtime map of reserved event indices is shared by both passes and the final compaction
 * step, so anchors, remainders and compactions of one runtime get distinct, increasing indices.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity

internal object TapDBDurationCheckpointPromoter {
    fun plan(
        checkpoints: List<TapDBDurationCheckpointEntity>,
        activeRuntimeIds: Set<String>,
    ): TapDBCheckpointPromotionPlan {
        val staleCheckpointIds = mutableListOf<String>()
        val promotions = mutableListOf<TapDBCheckpointPromotion>()
        val normalCheckpoints = mutableListOf<TapDBDurationCheckpointEntity>()
        // Next free event index per runtime; checkpoints are handled in list order, so earlier
        // ones of a runtime claim indices first and later ones are pushed past them.
        val reservedEventIndexByRuntime = mutableMapOf<String, Long>()
        checkpoints.forEach { checkpoint ->
            if (activeRuntimeIds.contains(checkpoint.runtimeId)) {
                // Checkpoints of still-running runtimes appear in none of the plan's lists.
                return@forEach
            }
            val region = TapDBRegion.fromWireValue(checkpoint.region)
            if (
                checkpoint.durationMillis <= 0L ||
                checkpoint.userId.isBlank() ||
                region == null
            ) {
                // A non-positive duration, a blank user or a region that fromWireValue cannot
                // resolve makes the checkpoint stale.
                staleCheckpointIds += checkpoint.checkpointId
                return@forEach
            }
            // Integer division: 2500 ms gives 2 whole seconds here and a 500 ms remainder segment
            // below, while 999 ms gives 0 and goes to the sub-second list.
            val wholeSeconds = checkpoint.durationMillis / 1_000L
            if (wholeSeconds > 0L) {
                // Example: eventIndex 5 with 7 already reserved for the runtime gives anchor 7,
                // remainder 8 and a new reservation of 9.
                val originalEventIndex = maxOf(
                    checkpoint.eventIndex,
                    reservedEventIndexByRuntime[checkpoint.runtimeId] ?: 0L,
                )
                reservedEventIndexByRuntime[checkpoint.runtimeId] = originalEventIndex + 2L
                val original = checkpoint.copy(eventIndex = originalEventIndex)
                val residual = (checkpoint.durationMillis % 1_000L)
                    .takeIf { it > 0L }
                val residualSegment = residual
                    ?.let {
                        checkpoint.copy(
                            eventIndex = originalEventIndex + 1L,
                            durationMillis = it,
                        )
                    }
                promotions += TapDBCheckpointPromotion(
                    sourceCheckpointIds = listOf(checkpoint.checkpointId),
                    anchor = original,
                    region = region,
                    durationSeconds = wholeSeconds,
                    remainder = residualSegment,
                )
            } else {
                normalCheckpoints += checkpoint
            }
        }

        val mergedPromotions = mutableListOf<TapDBCheckpointPromotion>()
        val subsecondCompactions = mutableListOf<TapDBCheckpointCompaction>()
        // Grouping ignores runtimeId, so sub-second pieces from different runtimes of one user can
        // merge; the representative's runtime decides which reservation is read and updated.
        normalCheckpoints.groupBy {
            SubsecondMergeKey(
                miniAppId = it.miniAppId,
                region = it.region,
                userId = it.userId,
                taptapId = it.taptapId,
            )
        }.values.forEach { group ->
            if (group.size <= 1) return@forEach
            val representative = group.first()
            val region = TapDBRegion.fromWireValue(representative.region) ?: return@forEach
            val totalMillis = group.sumOf { it.durationMillis }
            // Takes the highest index and latest updatedAt in the group plus the summed duration;
            // 400 ms and 700 ms give 1100 ms, promoted as 1 second plus a 100 ms remainder, while
            // 300 ms and 400 ms give 700 ms and are compacted.
            val merged = representative.copy(
                eventIndex = maxOf(
                    group.maxOf { it.eventIndex },
                    reservedEventIndexByRuntime[representative.runtimeId] ?: 0L,
                ),
                durationMillis = totalMillis,
                updatedAt = group.maxOf { it.updatedAt },
            )
            val wholeSeconds = totalMillis / 1_000L
            if (wholeSeconds > 0L) {
                reservedEventIndexByRuntime[representative.runtimeId] = merged.eventIndex + 2L
                val residualSegment = (totalMillis % 1_000L)
                    .takeIf { it > 0L }
                    ?.let {
                        merged.copy(
                            eventIndex = merged.eventIndex + 1L,
                            durationMillis = it,
                        )
                    }
                mergedPromotions += TapDBCheckpointPromotion(
                    sourceCheckpointIds = group.map { it.checkpointId },
                    anchor = merged,
                    region = region,
                    durationSeconds = wholeSeconds,
                    remainder = residualSegment,
                )
            } else {
                // The merged entity keeps the first checkpoint's id; the rest are compacted into it.
                subsecondCompactions += TapDBCheckpointCompaction(
                    group.drop(1).map { it.checkpointId },
                    merged,
                )
            }
        }

        // Moves compactions past event indices reserved by promotions of the same runtime.
        val adjustedCompactions = subsecondCompactions.map { compaction ->
            compaction.copy(
                merged = compaction.merged.copy(
                    eventIndex = maxOf(
                        compaction.merged.eventIndex,
                        reservedEventIndexByRuntime[compaction.merged.runtimeId] ?: 0L,
                    ),
                )
            )
        }

        return TapDBCheckpointPromotionPlan(
            staleCheckpointIds,
            promotions,
            mergedPromotions,
            adjustedCompactions,
        )
    }

    /**
     * Merge key for sub-second checkpoints; taptapId is nullable, so checkpoints with no TapTap id
     * group together.
     */
    data class SubsecondMergeKey(
        val miniAppId: String,
        val region: String,
        val userId: String,
        val taptapId: String?,
    )
}
