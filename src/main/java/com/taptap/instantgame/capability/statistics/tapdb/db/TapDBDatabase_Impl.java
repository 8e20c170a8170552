/*
 * Implements the abstract Room database. It creates the three statistics tables (a pending-event
 * queue, runtimes and duration checkpoints) at schema version 4, checks an opened database against
 * the expected layout, and supplies the 2→3 and 3→4 migrations for older files. Room calls
 * createOpenDelegate when it opens the database; the delegate either builds the tables or, after
 * migrations, verifies them in onValidateSchema. The invalidation tracker and clearAllTables work
 * over the same three table names. The DAO getters each build one implementation lazily and use
 * this instance's monitor as their shared lock.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.room.util.TableInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TapDBDatabase_Impl extends TapDBDatabase {
  // Cached queue DAO. It is volatile so that a thread reading it outside the lock in queueDao sees
  // a fully constructed object.
  private volatile TapDBQueueDao _tapDBQueueDao;

  // Cached runtime DAO, published the same way as the queue DAO field.
  private volatile TapDBRuntimeDao _tapDBRuntimeDao;

  // Cached checkpoint DAO, published the same way as the queue DAO field.
  private volatile TapDBDurationCheckpointDao _tapDBDurationCheckpointDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // Version 4 is the current schema. The first hash is the identity written into
    // room_master_table below, and on open Room compares the stored value with it to detect a
    // schema mismatch.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, "3cba8ca339dc1600ffac4083b70ffbc5", "ab4e007129b2ac95ec538a6cebbc326e") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // rowId uses AUTOINCREMENT, so a deleted row's id is never reused and ids grow with
        // insertion order.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tapdb_pending_events` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `miniAppId` TEXT NOT NULL, `contextId` TEXT NOT NULL, `region` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)");
        // Keyed by runtimeId; settlementUserId and taptapId are the only nullable columns.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tapdb_runtimes` (`runtimeId` TEXT NOT NULL, `miniAppId` TEXT NOT NULL, `region` TEXT NOT NULL, `engineType` TEXT NOT NULL, `sessionUuid` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `hostVersion` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `installUuid` TEXT NOT NULL, `eventIndex` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, `isForeground` INTEGER NOT NULL, `deviceLoginQueued` INTEGER NOT NULL, `settlementUserId` TEXT, `updatedAt` INTEGER NOT NULL, `taptapId` TEXT, PRIMARY KEY(`runtimeId`))");
        // Keyed by checkpointId. runtimeId is a plain column with no foreign key, so nothing ties
        // a checkpoint row to an existing runtimes row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tapdb_duration_checkpoints` (`checkpointId` TEXT NOT NULL, `runtimeId` TEXT NOT NULL, `miniAppId` TEXT NOT NULL, `region` TEXT NOT NULL, `engineType` TEXT NOT NULL, `sessionUuid` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `hostVersion` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `installUuid` TEXT NOT NULL, `eventIndex` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, `userId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `taptapId` TEXT, PRIMARY KEY(`checkpointId`))");
        // The index is non-unique, so several checkpoints may share one runtimeId.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_tapdb_duration_checkpoints_runtimeId` ON `tapdb_duration_checkpoints` (`runtimeId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Id 42 is the fixed row that holds the identity hash, and INSERT OR REPLACE keeps exactly
        // one such row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3cba8ca339dc1600ffac4083b70ffbc5')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Only the app tables are dropped. room_master_table is left in place, and createAllTables
        // overwrites its row when the tables are recreated.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tapdb_pending_events`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tapdb_runtimes`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tapdb_duration_checkpoints`");
      }

      // Nothing extra happens on first creation; the tables come entirely from createAllTables.
      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Prepares the invalidation tracker on every open, so observers of the three tables
        // receive change notifications.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Clears any FTS sync triggers before the migration statements run.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // No work is needed after migrating; schema validation is a separate step.
      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      // Compares each table in turn with a TableInfo built from the expected columns and indices,
      // and returns on the first mismatch, so a bad runtimes table hides any problem in the
      // checkpoints table. The Column arguments are name, SQL type, not-null flag, primary-key
      // position and default value. For example, rowId has position 1 as the only key column,
      // while 0 marks a non-key column.
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Capacity 6 matches the six columns. The map is keyed by column name, so insertion order
        // does not matter.
        final HashMap<String, TableInfo.Column> _columnsTapdbPendingEvents = new HashMap<String, TableInfo.Column>(6);
        _columnsTapdbPendingEvents.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
        _columnsTapdbPendingEvents.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 0, null, 1));
        _columnsTapdbPendingEvents.put("contextId", new TableInfo.Column("contextId", "TEXT", true, 0, null, 1));
        _columnsTapdbPendingEvents.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
        _columnsTapdbPendingEvents.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, 1));
        _columnsTapdbPendingEvents.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysTapdbPendingEvents = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesTapdbPendingEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTapdbPendingEvents = new TableInfo("tapdb_pending_events", _columnsTapdbPendingEvents, _foreignKeysTapdbPendingEvents, _indicesTapdbPendingEvents);
        // Reads the live layout from the open connection; equals then compares columns, foreign
        // keys and indices.
        final TableInfo _existingTapdbPendingEvents = TableInfo.read(connection, "tapdb_pending_events");
        if (!_infoTapdbPendingEvents.equals(_existingTapdbPendingEvents)) {
          // The message names the table and its entity and prints both layouts, so the differing
          // column can be spotted.
          return new RoomOpenDelegate.ValidationResult(false, "tapdb_pending_events(com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueEntity).\n"
                  + " Expected:\n" + _infoTapdbPendingEvents + "\n"
                  + " Found:\n" + _existingTapdbPendingEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsTapdbRuntimes = new HashMap<String, TableInfo.Column>(16);
        _columnsTapdbRuntimes.put("runtimeId", new TableInfo.Column("runtimeId", "TEXT", true, 1, null, 1));
        _columnsTapdbRuntimes.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("engineType", new TableInfo.Column("engineType", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("sessionUuid", new TableInfo.Column("sessionUuid", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("sdkVersion", new TableInfo.Column("sdkVersion", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("hostVersion", new TableInfo.Column("hostVersion", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("installUuid", new TableInfo.Column("installUuid", "TEXT", true, 0, null, 1));
        _columnsTapdbRuntimes.put("eventIndex", new TableInfo.Column("eventIndex", "INTEGER", true, 0, null, 1));
        _columnsTapdbRuntimes.put("durationMillis", new TableInfo.Column("durationMillis", "INTEGER", true, 0, null, 1));
        _columnsTapdbRuntimes.put("isForeground", new TableInfo.Column("isForeground", "INTEGER", true, 0, null, 1));
        _columnsTapdbRuntimes.put("deviceLoginQueued", new TableInfo.Column("deviceLoginQueued", "INTEGER", true, 0, null, 1));
        // Declared nullable (not-null false), matching the bare TEXT column in the create
        // statement.
        _columnsTapdbRuntimes.put("settlementUserId", new TableInfo.Column("settlementUserId", "TEXT", false, 0, null, 1));
        _columnsTapdbRuntimes.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        // Nullable like settlementUserId. An upgraded database gets this column from the 2→3
        // migration.
        _columnsTapdbRuntimes.put("taptapId", new TableInfo.Column("taptapId", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysTapdbRuntimes = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesTapdbRuntimes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTapdbRuntimes = new TableInfo("tapdb_runtimes", _columnsTapdbRuntimes, _foreignKeysTapdbRuntimes, _indicesTapdbRuntimes);
        final TableInfo _existingTapdbRuntimes = TableInfo.read(connection, "tapdb_runtimes");
        if (!_infoTapdbRuntimes.equals(_existingTapdbRuntimes)) {
          return new RoomOpenDelegate.ValidationResult(false, "tapdb_runtimes(com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeEntity).\n"
                  + " Expected:\n" + _infoTapdbRuntimes + "\n"
                  + " Found:\n" + _existingTapdbRuntimes);
        }
        final HashMap<String, TableInfo.Column> _columnsTapdbDurationCheckpoints = new HashMap<String, TableInfo.Column>(15);
        _columnsTapdbDurationCheckpoints.put("checkpointId", new TableInfo.Column("checkpointId", "TEXT", true, 1, null, 1));
        _columnsTapdbDurationCheckpoints.put("runtimeId", new TableInfo.Column("runtimeId", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("miniAppId", new TableInfo.Column("miniAppId", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("engineType", new TableInfo.Column("engineType", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("sessionUuid", new TableInfo.Column("sessionUuid", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("sdkVersion", new TableInfo.Column("sdkVersion", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("hostVersion", new TableInfo.Column("hostVersion", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("installUuid", new TableInfo.Column("installUuid", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("eventIndex", new TableInfo.Column("eventIndex", "INTEGER", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("durationMillis", new TableInfo.Column("durationMillis", "INTEGER", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
        _columnsTapdbDurationCheckpoints.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        // Nullable. The 3→4 rebuild gives upgraded files the same definition as fresh ones.
        _columnsTapdbDurationCheckpoints.put("taptapId", new TableInfo.Column("taptapId", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysTapdbDurationCheckpoints = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesTapdbDurationCheckpoints = new HashSet<TableInfo.Index>(1);
        // Must match the index created in createAllTables and recreated by the 3→4 migration:
        // non-unique, on the single runtimeId column, ascending.
        _indicesTapdbDurationCheckpoints.add(new TableInfo.Index("index_tapdb_duration_checkpoints_runtimeId", false, Arrays.asList("runtimeId"), Arrays.asList("ASC")));
        final TableInfo _infoTapdbDurationCheckpoints = new TableInfo("tapdb_duration_checkpoints", _columnsTapdbDurationCheckpoints, _foreignKeysTapdbDurationCheckpoints, _indicesTapdbDurationCheckpoints);
        final TableInfo _existingTapdbDurationCheckpoints = TableInfo.read(connection, "tapdb_duration_checkpoints");
        if (!_infoTapdbDurationCheckpoints.equals(_existingTapdbDurationCheckpoints)) {
          return new RoomOpenDelegate.ValidationResult(false, "tapdb_duration_checkpoints(com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity).\n"
                  + " Expected:\n" + _infoTapdbDurationCheckpoints + "\n"
                  + " Found:\n" + _existingTapdbDurationCheckpoints);
        }
        // Reached only when all three tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observes exactly the three app tables; a new table has to be added here before changes to it
    // trigger invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tapdb_pending_events", "tapdb_runtimes", "tapdb_duration_checkpoints");
  }

  @Override
  public void clearAllTables() {
    // false tells Room that no table declares foreign keys, which matches the empty foreign-key
    // sets above; the three tables are cleared together.
    super.performClear(false, "tapdb_pending_events", "tapdb_runtimes", "tapdb_duration_checkpoints");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TapDBQueueDao.class, TapDBQueueDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TapDBRuntimeDao.class, TapDBRuntimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TapDBDurationCheckpointDao.class, TapDBDurationCheckpointDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because neither auto-migration takes a spec object.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Listed in version order. A version-2 database passes through both steps to reach 4, and a
    // version-3 database only through the second.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new TapDBDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new TapDBDatabase_AutoMigration_3_4_Impl());
    return _autoMigrations;
  }

  @Override
  public TapDBQueueDao queueDao() {
    // Fast path: once the field is set, it is read without locking.
    if (_tapDBQueueDao != null) {
      return _tapDBQueueDao;
    } else {
      // All three getters lock on this instance, so concurrent first calls build only one DAO. The
      // null re-check inside the lock stops a second thread from replacing an instance that was
      // just stored.
      synchronized(this) {
        if(_tapDBQueueDao == null) {
          _tapDBQueueDao = new TapDBQueueDao_Impl(this);
        }
        return _tapDBQueueDao;
      }
    }
  }

  @Override
  public TapDBRuntimeDao runtimeDao() {
    // Same double-checked pattern as queueDao.
    if (_tapDBRuntimeDao != null) {
      return _tapDBRuntimeDao;
    } else {
      synchronized(this) {
        if(_tapDBRuntimeDao == null) {
          _tapDBRuntimeDao = new TapDBRuntimeDao_Impl(this);
        }
        return _tapDBRuntimeDao;
      }
    }
  }

  @Override
  public TapDBDurationCheckpointDao durationCheckpointDao() {
    // Same double-checked pattern as queueDao.
    if (_tapDBDurationCheckpointDao != null) {
      return _tapDBDurationCheckpointDao;
    } else {
      synchronized(this) {
        if(_tapDBDurationCheckpointDao == null) {
          _tapDBDurationCheckpointDao = new TapDBDurationCheckpointDao_Impl(this);
        }
        return _tapDBDurationCheckpointDao;
      }
    }
  }
}
