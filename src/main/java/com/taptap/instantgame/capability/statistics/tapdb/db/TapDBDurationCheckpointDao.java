package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Suspending style: each method takes a Continuation and returns its result or a suspension marker
 * as Object. Call it only from a coroutine.
 */
public interface TapDBDurationCheckpointDao {
  Object upsert(TapDBDurationCheckpointEntity entity, Continuation continuation);

  Object find(String checkpointId, Continuation continuation);

  Object findByIds(List<String> checkpointIds, Continuation continuation);

  Object existingIds(List<String> checkpointIds, Continuation continuation);

  Object forRuntime(String runtimeId, Continuation continuation);

  Object all(Continuation continuation);

  Object updateEventIndex(String checkpointId, long eventIndex, Continuation continuation);

  Object delete(String checkpointId, Continuation continuation);

  /**
   * Batch overload of the single-id delete.
   */
  Object delete(List<String> checkpointIds, Continuation continuation);

  Object deleteAll(Continuation continuation);
}
