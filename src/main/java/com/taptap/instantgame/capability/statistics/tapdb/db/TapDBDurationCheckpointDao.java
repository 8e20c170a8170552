/*
 * Declares the checkpoint DAO as Kotlin suspend functions seen from Java. Each method takes a
 * Continuation that receives its result and returns Object, which is either that result or the
 * coroutine-suspended marker. Lookups and deletes come in a single-id form and an id-list form.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface TapDBDurationCheckpointDao {
  Object upsert(TapDBDurationCheckpointEntity entity, Continuation<? super kotlin.Unit> continuation);

  Object find(String checkpointId, Continuation<? super TapDBDurationCheckpointEntity> continuation);

  Object findByIds(List<String> checkpointIds, Continuation<? super List<TapDBDurationCheckpointEntity>> continuation);

  Object existingIds(List<String> checkpointIds, Continuation<? super List<String>> continuation);

  Object forRuntime(String runtimeId, Continuation<? super List<TapDBDurationCheckpointEntity>> continuation);

  Object all(Continuation<? super List<TapDBDurationCheckpointEntity>> continuation);

  Object updateEventIndex(String checkpointId, long eventIndex, Continuation<? super kotlin.Unit> continuation);

  Object delete(String checkpointId, Continuation<? super kotlin.Unit> continuation);

  /**
   * List overload of delete; the argument's static type decides which overload runs.
   */
  Object delete(List<String> checkpointIds, Continuation<? super kotlin.Unit> continuation);

  Object deleteAll(Continuation<? super kotlin.Unit> continuation);
}
