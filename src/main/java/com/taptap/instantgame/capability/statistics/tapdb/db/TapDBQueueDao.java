package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Storage operations for queued entries. Each takes a continuation last and returns Object, the
 * same shape as the checkpoint DAO.
 */
public interface TapDBQueueDao {
  Object insert(TapDBQueueEntity entity, Continuation $completion);

  Object head(int limit, Continuation $completion);

  Object all(Continuation $completion);

  Object oldestIds(int limit, Continuation $completion);

  Object existingIds(List<Long> ids, Continuation $completion);

  Object count(Continuation $completion);

  Object delete(long id, Continuation $completion);

  Object delete(List<Long> ids, Continuation $completion);

  Object updatePayload(long id, String payload, Continuation $completion);
}
