package com.taptap.instantgame.capability.statistics.tapdb.db;

import unnamed.DatabaseBase;

/**
 * Concrete subclasses supply one DAO per table; callers reach each table only through these
 * accessors.
 */
public abstract class TapDBDatabase extends DatabaseBase {
  public abstract TapDBQueueDao queueDao();

  public abstract TapDBRuntimeDao runtimeDao();

  public abstract TapDBDurationCheckpointDao durationCheckpointDao();
}
