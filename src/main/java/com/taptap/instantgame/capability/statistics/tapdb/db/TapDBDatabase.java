/*
 * Declares the Room database whose three abstract accessors return the queue, runtime and
 * duration-checkpoint DAOs.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import androidx.room.RoomDatabase;

public abstract class TapDBDatabase extends RoomDatabase {
  public abstract TapDBQueueDao queueDao();

  public abstract TapDBRuntimeDao runtimeDao();

  public abstract TapDBDurationCheckpointDao durationCheckpointDao();
}
