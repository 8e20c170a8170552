package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ColumnInfo;
import unnamed.IndexInfo;
import unnamed.InvalidationTracker;
import unnamed.Migration;
import unnamed.OpenDelegate;
import unnamed.RoomKt;
import unnamed.SQLiteConnection;
import unnamed.StatusResult;
import unnamed.TableInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TapDBDatabase_Impl extends TapDBDatabase {
  // The volatile fields are needed for the unlocked first read in the DAO accessors below.
  private volatile TapDBQueueDao _tapDBQueueDao;

  private volatile TapDBRuntimeDao _tapDBRuntimeDao;

  private volatile TapDBDurationCheckpointDao _tapDBDurationCheckpointDao;

  @Override
  public OpenDelegate createOpenDelegate() {
    // The version must equal the end version of the last migration (3→4). The first hash must
    // match the one written into room_master_table below, or opening fails.
    final OpenDelegate _openDelegate = new OpenDelegate(4, "3cba8ca339dc1600ffac4083b70ffbc5", "abb760f4630b2f480e22191f3c045537") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // With AUTOINCREMENT, rowId values are never reused, even after rows are deleted, so a
        // larger rowId always means a later insert.
        RoomKt.execSQL("CREATE TABLE IF NOT EXISTS `tapdb_pending_events` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `miniAppId` TEXT NOT NULL, `contextId` TEXT NOT NULL, `region` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)", connection);
        // Only settlementUserId and taptapId may be NULL. The validation below expects exactly
        // this nullability.
        RoomKt.execSQL("CREATE TABLE IF NOT EXISTS `tapdb_runtimes` (`runtimeId` TEXT NOT NULL, `miniAppId` TEXT NOT NULL, `region` TEXT NOT NULL, `engineType` TEXT NOT NULL, `sessionUuid` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `hostVersion` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `installUuid` TEXT NOT NULL, `eventIndex` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, `isForeground` INTEGER NOT NULL, `deviceLoginQueued` INTEGER NOT NULL, `settlementUserId` TEXT, `updatedAt` INTEGER NOT NULL, `taptapId` TEXT, PRIMARY KEY(`runtimeId`))", connection);
        RoomKt.execSQL("CREATE TABLE IF NOT EXISTS `tapdb_duration_checkpoints` (`checkpointId` TEXT NOT NULL, `runtimeId` TEXT NOT NULL, `miniAppId` TEXT NOT NULL, `region` TEXT NOT NULL, `engineType` TEXT NOT NULL, `sessionUuid` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `hostVersion` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `installUuid` TEXT NOT NULL, `eventIndex` INTEGER NOT NULL, `durationMillis` INTEGER NOT NULL, `userId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `taptapId` TEXT, PRIMARY KEY(`checkpointId`))", connection);
        RoomKt.execSQL("CREATE INDEX IF NOT EXISTS `index_tapdb_duration_checkpoints_runtimeId` ON `tapdb_duration_checkpoints` (`runtimeId`)", connection);
        RoomKt.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", connection);
        // room_master_table keeps a single row under id 42. INSERT OR REPLACE overwrites it
        // instead of adding a second row.
        RoomKt.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3cba8ca339dc1600ffac4083b70ffbc5')", connection);
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // room_master_table is not dropped here, so the stored identity hash outlives a table
        // reset.
        RoomKt.execSQL("DROP TABLE IF EXISTS `tapdb_pending_events`", connection);
        RoomKt.execSQL("DROP TABLE IF EXISTS `tapdb_runtimes`", connection);
        RoomKt.execSQL("DROP TABLE IF EXISTS `tapdb_duration_checkpoints`", connection);
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // The invalidation tracker must be set up on every open, before any DAO query relies on
        // change notifications.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Runs before any migration step touches the schema.
        RoomKt.prepareMigration(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      @Override
      public StatusResult onValidateSchema(final SQLiteConnection connection) {
        final HashMap<String, ColumnInfo> _columnsTapdbPendingEvents = new HashMap<String, ColumnInfo>(6);
        // The first argument is 1 only on the primary-key column. The last argument is false only
        // on the nullable columns.
        _columnsTapdbPendingEvents.put("rowId", new ColumnInfo(1, 1, "rowId", "INTEGER", null, true));
        _columnsTapdbPendingEvents.put("miniAppId", new ColumnInfo(0, 1, "miniAppId", "TEXT", null, true));
        _columnsTapdbPendingEvents.put("contextId", new ColumnInfo(0, 1, "contextId", "TEXT", null, true));
        _columnsTapdbPendingEvents.put("region", new ColumnInfo(0, 1, "region", "TEXT", null, true));
        _columnsTapdbPendingEvents.put("payload", new ColumnInfo(0, 1, "payload", "TEXT", null, true));
        _columnsTapdbPendingEvents.put("createdAt", new ColumnInfo(0, 1, "createdAt", "INTEGER", null, true));
        final HashSet _foreignKeysTapdbPendingEvents = new HashSet(0);
        final HashSet<IndexInfo> _indicesTapdbPendingEvents = new HashSet<IndexInfo>(0);
        final TableInfo _infoTapdbPendingEvents = new TableInfo("tapdb_pending_events", _columnsTapdbPendingEvents, _foreignKeysTapdbPendingEvents, _indicesTapdbPendingEvents);
        final TableInfo _existingTapdbPendingEvents = TableInfo.read("tapdb_pending_events", connection);
        if (!_infoTapdbPendingEvents.equals(_existingTapdbPendingEvents)) {
          return new StatusResult(false, "tapdb_pending_events(com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueEntity).\n"
                  + " Expected:\n" + _infoTapdbPendingEvents + "\n"
                  + " Found:\n" + _existingTapdbPendingEvents);
        }
        // The initial capacity of 16 matches the sixteen columns of tapdb_runtimes.
        final HashMap<String, ColumnInfo> _columnsTapdbRuntimes = new HashMap<String, ColumnInfo>(16);
        _columnsTapdbRuntimes.put("runtimeId", new ColumnInfo(1, 1, "runtimeId", "TEXT", null, true));
        _columnsTapdbRuntimes.put("miniAppId", new ColumnInfo(0, 1, "miniAppId", "TEXT", null, true));
        _columnsTapdbRuntimes.put("region", new ColumnInfo(0, 1, "region", "TEXT", null, true));
        _columnsTapdbRuntimes.put("engineType", new ColumnInfo(0, 1, "engineType", "TEXT", null, true));
        _columnsTapdbRuntimes.put("sessionUuid", new ColumnInfo(0, 1, "sessionUuid", "TEXT", null, true));
        _columnsTapdbRuntimes.put("sdkVersion", new ColumnInfo(0, 1, "sdkVersion", "TEXT", null, true));
        _columnsTapdbRuntimes.put("hostVersion", new ColumnInfo(0, 1, "hostVersion", "TEXT", null, true));
        _columnsTapdbRuntimes.put("deviceId", new ColumnInfo(0, 1, "deviceId", "TEXT", null, true));
        _columnsTapdbRuntimes.put("installUuid", new ColumnInfo(0, 1, "installUuid", "TEXT", null, true));
        _columnsTapdbRuntimes.put("eventIndex", new ColumnInfo(0, 1, "eventIndex", "INTEGER", null, true));
        _columnsTapdbRuntimes.put("durationMillis", new ColumnInfo(0, 1, "durationMillis", "INTEGER", null, true));
        _columnsTapdbRuntimes.put("isForeground", new ColumnInfo(0, 1, "isForeground", "INTEGER", null, true));
        _columnsTapdbRuntimes.put("deviceLoginQueued", new ColumnInfo(0, 1, "deviceLoginQueued", "INTEGER", null, true));
        _columnsTapdbRuntimes.put("settlementUserId", new ColumnInfo(0, 1, "settlementUserId", "TEXT", null, false));
        _columnsTapdbRuntimes.put("updatedAt", new ColumnInfo(0, 1, "updatedAt", "INTEGER", null, true));
        // Must stay nullable to match the 2→3 migration, which added this column without NOT NULL.
        _columnsTapdbRuntimes.put("taptapId", new ColumnInfo(0, 1, "taptapId", "TEXT", null, false));
        final HashSet _foreignKeysTapdbRuntimes = new HashSet(0);
        final HashSet<IndexInfo> _indicesTapdbRuntimes = new HashSet<IndexInfo>(0);
        final TableInfo _infoTapdbRuntimes = new TableInfo("tapdb_runtimes", _columnsTapdbRuntimes, _foreignKeysTapdbRuntimes, _indicesTapdbRuntimes);
        final TableInfo _existingTapdbRuntimes = TableInfo.read("tapdb_runtimes", connection);
        if (!_infoTapdbRuntimes.equals(_existingTapdbRuntimes)) {
          return new StatusResult(false, "tapdb_runtimes(com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeEntity).\n"
                  + " Expected:\n" + _infoTapdbRuntimes + "\n"
                  + " Found:\n" + _existingTapdbRuntimes);
        }
        final HashMap<String, ColumnInfo> _columnsTapdbDurationCheckpoints = new HashMap<String, ColumnInfo>(15);
        _columnsTapdbDurationCheckpoints.put("checkpointId", new ColumnInfo(1, 1, "checkpointId", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("runtimeId", new ColumnInfo(0, 1, "runtimeId", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("miniAppId", new ColumnInfo(0, 1, "miniAppId", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("region", new ColumnInfo(0, 1, "region", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("engineType", new ColumnInfo(0, 1, "engineType", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("sessionUuid", new ColumnInfo(0, 1, "sessionUuid", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("sdkVersion", new ColumnInfo(0, 1, "sdkVersion", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("hostVersion", new ColumnInfo(0, 1, "hostVersion", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("deviceId", new ColumnInfo(0, 1, "deviceId", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("installUuid", new ColumnInfo(0, 1, "installUuid", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("eventIndex", new ColumnInfo(0, 1, "eventIndex", "INTEGER", null, true));
        _columnsTapdbDurationCheckpoints.put("durationMillis", new ColumnInfo(0, 1, "durationMillis", "INTEGER", null, true));
        _columnsTapdbDurationCheckpoints.put("userId", new ColumnInfo(0, 1, "userId", "TEXT", null, true));
        _columnsTapdbDurationCheckpoints.put("updatedAt", new ColumnInfo(0, 1, "updatedAt", "INTEGER", null, true));
        _columnsTapdbDurationCheckpoints.put("taptapId", new ColumnInfo(0, 1, "taptapId", "TEXT", null, false));
        final HashSet _foreignKeysTapdbDurationCheckpoints = new HashSet(0);
        final HashSet<IndexInfo> _indicesTapdbDurationCheckpoints = new HashSet<IndexInfo>(1);
        // A non-unique ascending index on runtimeId. Its name must match the one the 3→4 migration
        // and createAllTables create, or validation fails.
        _indicesTapdbDurationCheckpoints.add(new IndexInfo("index_tapdb_duration_checkpoints_runtimeId", false, Arrays.asList("runtimeId"), Arrays.asList("ASC")));
        final TableInfo _infoTapdbDurationCheckpoints = new TableInfo("tapdb_duration_checkpoints", _columnsTapdbDurationCheckpoints, _foreignKeysTapdbDurationCheckpoints, _indicesTapdbDurationCheckpoints);
        final TableInfo _existingTapdbDurationCheckpoints = TableInfo.read("tapdb_duration_checkpoints", connection);
        if (!_infoTapdbDurationCheckpoints.equals(_existingTapdbDurationCheckpoints)) {
          return new StatusResult(false, "tapdb_duration_checkpoints(com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity).\n"
                  + " Expected:\n" + _infoTapdbDurationCheckpoints + "\n"
                  + " Found:\n" + _existingTapdbDurationCheckpoints);
        }
        return new StatusResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // This schema has no full-text shadow tables and no views.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here produce change notifications. A new table must be added here as
    // well.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tapdb_pending_events", "tapdb_runtimes", "tapdb_duration_checkpoints");
  }

  @Override
  public void clearAllTables() {
    // Empties the three data tables. room_master_table is not listed, so the schema identity stays
    // intact.
    super.performClear(false, "tapdb_pending_events", "tapdb_runtimes", "tapdb_duration_checkpoints");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO. Each list comes from that DAO's implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TapDBQueueDao.class, TapDBQueueDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TapDBRuntimeDao.class, TapDBRuntimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TapDBDurationCheckpointDao.class, TapDBDurationCheckpointDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // Empty because neither automatic migration needs a spec object.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    // Only the 2→3 and 3→4 steps are registered. Opening a database at any other older version has
    // no automatic path here.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new TapDBDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new TapDBDatabase_AutoMigration_3_4_Impl());
    return _autoMigrations;
  }

  @Override
  public TapDBQueueDao queueDao() {
    // Double-checked locking: once the DAO exists, callers return without taking the lock.
    if (_tapDBQueueDao != null) {
      return _tapDBQueueDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so two threads racing past the first check still share one
        // instance.
        if(_tapDBQueueDao == null) {
          _tapDBQueueDao = new TapDBQueueDao_Impl(this);
        }
        return _tapDBQueueDao;
      }
    }
  }

  @Override
  public TapDBRuntimeDao runtimeDao() {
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
