/*
 * Declares the queue operations as Kotlin suspend functions seen from Java: each takes a
 * Continuation and returns Object, the result or a suspension marker. Rows are keyed by long ids;
 * insert yields a Long, and delete and updatePayload yield Unit.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface TapDBQueueDao {
  Object insert(TapDBQueueEntity entity, Continuation<? super Long> $completion);

  Object head(int limit, Continuation<? super List<TapDBQueueEntity>> $completion);

  Object all(Continuation<? super List<TapDBQueueEntity>> $completion);

  Object oldestIds(int limit, Continuation<? super List<Long>> $completion);

  Object existingIds(List<Long> ids, Continuation<? super List<Long>> $completion);

  Object count(Continuation<? super Integer> $completion);

  Object delete(long id, Continuation<? super kotlin.Unit> $completion);

  Object delete(List<Long> ids, Continuation<? super kotlin.Unit> $completion);

  Object updatePayload(long id, String payload, Continuation<? super kotlin.Unit> $completion);
}
