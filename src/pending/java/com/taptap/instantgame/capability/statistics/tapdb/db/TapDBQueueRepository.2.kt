package com.taptap.instantgame.capability.statistics.tapdb.db

import com.taptap.instantgame.capability.statistics.tapdb.TapDBRegion

// Returns false when some of the checkpoints to merge are no longer stored.
internal suspend fun compactCheckpointsLocked(
    deleteIds: List<String>,
    findIds: List<String>,
    entity: TapDBDurationCheckpointEntity,
    checkpointDao: TapDBDurationCheckpointDao,
    runtimeDao: TapDBRuntimeDao,
): Boolean {
    val staleCheckpoints = findIds.chunkedForQuery().flatMap { checkpointDao.findByIds(it) }
    // If any checkpoint is missing, this returns before anything is deleted.
    if (staleCheckpoints.size != findIds.size) {
        return false
    }

    // Takes the highest index seen so the index never moves back. For example, entity 3, stale 5
    // and runtime 7 give 8.
    val nextIndex = maxOf(
        entity.eventIndex,
        staleCheckpoints.maxOf { it.eventIndex },
        checkpointDao.forRuntime(entity.runtimeId).maxOfOrNull { it.eventIndex } ?: 0L,
        runtimeDao.find(entity.runtimeId)?.eventIndex?.plus(1L) ?: 0L,
    )

    deleteIds.chunkedForQuery().forEach { checkpointDao.delete(it) }
    checkpointDao.upsert(entity.copy(eventIndex = nextIndex))
    return true
}

// Returns null when some of the checkpoints are gone or no key could be made for the index.
internal suspend fun promoteCheckpointsLocked(
    ids: List<String>,
    appId: String,
    runtimeId: String,
    region: TapDBRegion,
    startIndex: Long,
    latestIndex: Long,
    entity: TapDBDurationCheckpointEntity?,
    indexToKey: (Long) -> String?,
    checkpointDao: TapDBDurationCheckpointDao,
    runtimeDao: TapDBRuntimeDao,
    upload: suspend (String, String, String, String, Long) -> Unit,
): String? {
    val staleCheckpoints = ids.chunkedForQuery().flatMap { checkpointDao.findByIds(it) }
    if (staleCheckpoints.size != ids.size) {
        return null
    }

    val nextIndex = maxOf(
        startIndex,
        staleCheckpoints.maxOf { it.eventIndex },
        checkpointDao.forRuntime(runtimeId).maxOfOrNull { it.eventIndex } ?: 0L,
        runtimeDao.find(runtimeId)?.eventIndex?.plus(1L) ?: 0L,
    )
    // The key is made before uploading or deleting, so a null key leaves storage unchanged.
    val eventKey = indexToKey(nextIndex) ?: return null
    // Uploading first keeps the checkpoints stored if the upload throws.
    upload(appId, runtimeId, region.wireValue, eventKey, latestIndex)
    ids.chunkedForQuery().forEach { checkpointDao.delete(it) }
    // nextIndex went to the uploaded key, so the kept checkpoint starts one past it.
    entity?.let { checkpointDao.upsert(it.copy(eventIndex = nextIndex + 1L)) }
    return eventKey
}
