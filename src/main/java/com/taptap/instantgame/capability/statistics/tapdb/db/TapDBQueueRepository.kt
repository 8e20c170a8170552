/*
 * Keeps a FIFO queue of event payloads in a Room database, alongside per-runtime state rows and
 * duration checkpoints, and changes them together inside transactions. Public suspend methods open
 * a transaction with withTransaction and then call the Locked helpers, which are only called from
 * inside one here. Each enqueue first moves the runtime's stored checkpoints past the payload's
 * event index, then inserts the row and trims the queue to 1000 rows. Readers take a single-region
 * batch with head() and delete it with ack(), which throws unless the ids are the oldest stored
 * rows.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db

import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.taptap.instantgame.capability.statistics.tapdb.TapDBPendingRow
import com.taptap.instantgame.capability.statistics.tapdb.TapDBRegion

internal class TapDBQueueRepository(
  private val database: TapDBDatabase,
) {
  private val queueDao = database.queueDao()
  private val runtimeDao = database.runtimeDao()

  private val durationCheckpointDao = database.durationCheckpointDao()

  suspend fun enqueueWithRuntime(
    region: TapDBRegion,
    payload: String,
    runtime: TapDBRuntimeEntity,
  ) = enqueueWithRuntime(region, listOf(payload), runtime)

  suspend fun enqueueWithRuntime(
    region: TapDBRegion,
    payloads: List<String>,
    runtime: TapDBRuntimeEntity,
  ) {
    database.withTransaction {
      // require throws when the runtime's stored region string does not parse to the given region,
      // including when it parses to null, and the transaction rolls back before anything is
      // written.
      require(
          com.taptap.instantgame.capability.statistics.tapdb.TapDBRegion.fromWireValue(runtime.region) == region,
      )
      // Payloads are inserted in list order, and all of them take runtime.updatedAt as createdAt.
      payloads.forEach { payload ->
        enqueueLocked(runtime, payload = payload, createdAt = runtime.updatedAt)
      }
      // The runtime is upserted in the same transaction as its payloads, so either both are stored
      // or neither is.
      runtimeDao.upsert(runtime)
    }
  }

  suspend fun enqueueWithRuntimeAndCheckpoint(
    region: TapDBRegion,
    payloads: List<String>,
    runtime: TapDBRuntimeEntity,
    checkpoint: TapDBDurationCheckpointEntity?,
  ) {
    database.withTransaction {
      require(com.taptap.instantgame.capability.statistics.tapdb.TapDBRegion.fromWireValue(runtime.region) == region)
      payloads.forEach { payload ->
        enqueueLocked(runtime, payload = payload, createdAt = runtime.updatedAt)
      }
      // A null checkpoint leaves stored checkpoints alone. A given one is written after the
      // enqueues, so those payloads do not advance its eventIndex.
      checkpoint?.let { durationCheckpointDao.upsert(it) }
      runtimeDao.upsert(runtime)
    }
  }

  suspend fun saveCheckpointAndDeleteRuntime(checkpoint: TapDBDurationCheckpointEntity) {
    database.withTransaction {
      durationCheckpointDao.upsert(checkpoint)
      // The runtime that is removed is the one named by checkpoint.runtimeId.
      runtimeDao.delete(checkpoint.runtimeId)
    }
  }

  suspend fun enqueueAndDeleteRuntime(
    region: TapDBRegion,
    payload: String,
    runtimeId: String,
    miniAppId: String,
    createdAt: Long,
    checkpoint: TapDBDurationCheckpointEntity? = null,
  ) {
    // The region arrives as a TapDBRegion and its wireValue is stored, so no region check is
    // needed here.
    database.withTransaction {
      enqueueLocked(
          miniAppId = miniAppId,
          runtimeId = runtimeId,
          region = region.wireValue,
          payload = payload,
          createdAt = createdAt,
      )
      checkpoint?.let { durationCheckpointDao.upsert(it) }
      runtimeDao.delete(runtimeId)
    }
  }

  suspend fun promoteCheckpoints(
    sourceCheckpointIds: List<String>,
    miniAppId: String,
    runtimeId: String,
    region: TapDBRegion,
    minEventIndex: Long,
    createdAt: Long,
    replacement: TapDBDurationCheckpointEntity? = null,
    buildPayload: (Long) -> String?,
  ): String? {
    // Duplicates are removed so that the found-row count in promoteCheckpointsLocked can equal the
    // id count. An empty list returns null without opening a transaction.
    val ids = sourceCheckpointIds.distinct()
    if (ids.isEmpty()) return null
    return database.withTransaction {
      // minEventIndex becomes startIndex, and createdAt becomes the queued row's createdAt.
      // buildPayload turns the computed index into the payload that the five-argument
      // enqueueLocked queues.
      promoteCheckpointsLocked(
          ids,
          miniAppId,
          runtimeId,
          region,
          minEventIndex,
          createdAt,
          replacement,
          buildPayload,
          durationCheckpointDao,
          runtimeDao,
          ::enqueueLocked,
      )
    }
  }

  suspend fun compactCheckpoints(
    ids: List<String>,
    replacement: TapDBDurationCheckpointEntity,
  ): Boolean {
    val uniqueDeleteIds = ids.distinct()
    if (uniqueDeleteIds.isEmpty()) return false
    // The replacement's id must also be stored. For example, ids [a, a, b] with replacement c
    // deletes [a, b] but requires [a, b, c], so a missing c makes the compaction return false.
    val requiredIds = (uniqueDeleteIds + replacement.checkpointId).distinct()
    return database.withTransaction {
      compactCheckpointsLocked(
          uniqueDeleteIds,
          requiredIds,
          replacement,
          durationCheckpointDao,
          runtimeDao,
      )
    }
  }

  suspend fun persistRuntime(runtime: TapDBRuntimeEntity) {
    // This is a single upsert outside any transaction.
    runtimeDao.upsert(runtime)
  }

  suspend fun allRuntimes(): List<TapDBRuntimeEntity> = runtimeDao.all()

  suspend fun allDurationCheckpoints(): List<TapDBDurationCheckpointEntity> =
      durationCheckpointDao.all()

  suspend fun deleteRuntime(runtimeId: String) {
    runtimeDao.delete(runtimeId)
  }

  suspend fun initializeRuntime(
    runtime: TapDBRuntimeEntity,
    initialPayloads: List<String>,
  ): Boolean =
      database.withTransaction {
        // An existing runtime returns false with nothing enqueued, so initialization takes effect
        // only once for each runtimeId.
        if (runtimeDao.find(runtime.runtimeId) != null) {
          return@withTransaction false
        }
        initialPayloads.forEach { payload ->
          enqueueLocked(runtime, payload = payload, createdAt = runtime.updatedAt)
        }
        runtimeDao.upsert(runtime)
        true
      }

  suspend fun deleteDurationCheckpoints(checkpointIds: List<String>) {
    val uniqueIds = checkpointIds.distinct()
    if (uniqueIds.isEmpty()) return
    database.withTransaction {
      // Ids are deleted in chunks of 500 so that no statement binds more than that many.
      uniqueIds.chunked(SQLITE_BIND_CHUNK_SIZE).forEach { chunk ->
        durationCheckpointDao.delete(chunk)
      }
    }
  }

  suspend fun migrateLegacyPayloads(
    transform: (TapDBQueueEntity) -> String?,
  ): Int = database.withTransaction {
    val rows = queueDao.all()
    rows.forEach { row ->
      transform(row)?.let { migrated ->
        queueDao.updatePayload(row.rowId, migrated)
      } ?: queueDao.delete(row.rowId)
    }
    durationCheckpointDao.deleteAll()
    // All checkpoints are dropped and recorded settlement user ids are cleared.
    runtimeDao.clearSettlementUserIds()
    // The result is the number of rows read, whether each was rewritten or deleted.
    rows.size
  }

  suspend fun runtime(runtimeId: String): TapDBRuntimeEntity? = runtimeDao.find(runtimeId)

  suspend fun head(): TapDBQueueHead {
    // At most 200 rows are read, so a batch never exceeds 200.
    val rows = queueDao.head(200)
    val first = rows.firstOrNull() ?: return TapDBQueueHead.Empty
    // An unparseable region on the first row yields Corrupt with that row's id, and later rows are
    // not examined.
    val region = TapDBRegion.fromWireValue(first.region)
            ?: return TapDBQueueHead.Corrupt(first.rowId)
    // Raw region strings are compared and the batch stops at the first change. For example,
    // regions [x, x, y, x] give a batch of the first two rows.
    val prefix = rows.takeWhile { it.region == first.region }
    return TapDBQueueHead.Rows(
        prefix.map { row ->
          TapDBPendingRow(
              id = row.rowId,
              payload = row.payload,
              miniAppId = row.miniAppId,
              contextId = row.contextId,
              region = region,
              createdAt = row.createdAt,
          )
        },
    )
  }

  suspend fun ack(rowIds: List<Long>) {
    if (rowIds.isEmpty()) return
    database.withTransaction {
      // Only the stored rows at the current head of the queue may be acknowledged.
      val existingIds = queueDao.existingIds(rowIds)
      // Ids no longer stored, for example rows already trimmed by the 1000-row cap, are ignored.
      // If none remain, nothing is deleted.
      if (existingIds.isEmpty()) return@withTransaction
      // This is list equality, so order matters too. A mismatch throws IllegalStateException and
      // nothing is deleted.
      check(queueDao.oldestIds(existingIds.size) == existingIds) {
        "TapDB acknowledgement is not the current FIFO prefix"
      }
      queueDao.delete(existingIds)
    }
  }

  suspend fun sanitizePendingPayloads(transform: (TapDBQueueEntity) -> String?): Int =
      database.withTransaction {
        // Only rows that are rewritten or deleted are counted. Rows whose sanitized payload is
        // unchanged are skipped.
        queueDao.all().count { row ->
          transform(row)?.let { sanitized ->
            if (sanitized == row.payload) return@count false
            queueDao.updatePayload(row.rowId, sanitized)
            true
          } ?: run {
            queueDao.delete(row.rowId)
            true
          }
        }
      }

  private suspend fun enqueueLocked(runtime: TapDBRuntimeEntity, payload: String, createdAt: Long) {
    enqueueLocked(
        miniAppId = runtime.miniAppId,
        runtimeId = runtime.runtimeId,
        region = runtime.region,
        payload = payload,
        createdAt = createdAt,
    )
  }

  private suspend fun enqueueLocked(
    miniAppId: String,
    runtimeId: String,
    region: String,
    payload: String,
    createdAt: Long,
  ) {
    // Checkpoints are advanced before the row is inserted, using the payload's
    // properties.event_index.
    advanceDurationCheckpoint(runtimeId, payload)
    queueDao.insert(
        TapDBQueueEntity(
            miniAppId = miniAppId,
            contextId = runtimeId,
            region = region,
            payload = payload,
            createdAt = createdAt,
        ),
    )
    // The queue keeps at most 1000 rows; the oldest ones beyond that are dropped.
    val currentSize = queueDao.count()
    // For example, a count of 1003 after the insert deletes the 3 ids returned by oldestIds(3).
    val excessRows = currentSize - 1000
    if (excessRows > 0) {
      queueDao.delete(
          queueDao.oldestIds(excessRows),
      )
    }
  }

  private suspend fun advanceDurationCheckpoint(runtimeId: String, payload: String) {
    // Malformed JSON, missing properties or a non-numeric event_index yields null, and the method
    // returns without touching any checkpoint.
    val eventIndex = runCatching {
      JsonParser.parseString(payload)
          .asJsonObject
          .get("properties")
          ?.asJsonObject
          ?.get("event_index")
          ?.takeIf { it is JsonPrimitive && it.asJsonPrimitive.isNumber }
          ?.asLong
    }.getOrNull() ?: return
    durationCheckpointDao.forRuntime(runtimeId).forEach { checkpoint ->
      if (eventIndex >= checkpoint.eventIndex) {
        durationCheckpointDao.updateEventIndex(checkpoint.checkpointId, eventIndex + 1)
      }
    }
  }

  companion object {
    // Largest number of ids bound to a single SQL statement.
    const val SQLITE_BIND_CHUNK_SIZE = 500
  }
}


// Returns false when some of the checkpoints to merge are no longer stored.
internal suspend fun compactCheckpointsLocked(
    deleteIds: List<String>,
    findIds: List<String>,
    entity: TapDBDurationCheckpointEntity,
    checkpointDao: TapDBDurationCheckpointDao,
    runtimeDao: TapDBRuntimeDao,
): Boolean {
    val staleCheckpoints = findIds.chunkedForQuery().flatMap { checkpointDao.findByIds(it) }
    // The callers pass distinct ids, so a shorter result means at least one checkpoint is gone,
    // and nothing is changed.
    if (staleCheckpoints.size != findIds.size) {
        return false
    }

    // The index never goes below the entity's own index, any merged or runtime checkpoint, or the
    // runtime's eventIndex plus one. For example, values 3, 5, 6 and 4+1 give 6.
    val nextIndex = maxOf(
        entity.eventIndex,
        staleCheckpoints.maxOf { it.eventIndex },
        checkpointDao.forRuntime(entity.runtimeId).maxOfOrNull { it.eventIndex } ?: 0L,
        runtimeDao.find(entity.runtimeId)?.eventIndex?.plus(1L) ?: 0L,
    )

    deleteIds.chunkedForQuery().forEach { checkpointDao.delete(it) }
    // The replacement is upserted after the deletes, so it survives even when its id was among
    // deleteIds.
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
    // A null key returns before anything is queued or deleted.
    val eventKey = indexToKey(nextIndex) ?: return null
    // When called from the repository, upload is enqueueLocked with eventKey as the payload and
    // latestIndex as createdAt. It runs before the deletes, so it may advance the checkpoints
    // about to be removed.
    upload(appId, runtimeId, region.wireValue, eventKey, latestIndex)
    ids.chunkedForQuery().forEach { checkpointDao.delete(it) }
    // The replacement is stored one past the queued index. For example, nextIndex 6 stores 7.
    entity?.let { checkpointDao.upsert(it.copy(eventIndex = nextIndex + 1L)) }
    return eventKey
}

// Keeps each IN (...) list within SQLite's bound-parameter limit.
internal fun <T> List<T>.chunkedForQuery(): List<List<T>> = chunked(RoomDatabase.MAX_BIND_PARAMETER_CNT)
