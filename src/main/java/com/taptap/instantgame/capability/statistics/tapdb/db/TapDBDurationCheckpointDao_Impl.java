/*
 * Stores and reads per-checkpoint duration rows in the tapdb_duration_checkpoints table, all 15
 * columns of which map one-to-one onto TapDBDurationCheckpointEntity. The constructor builds a
 * single insert adapter that only upsert uses; every other method prepares its own statement
 * inside the lambda, binds its arguments, steps it and closes it in a finally block. Row reads
 * convert each column back through a fixed name-to-index lookup, and the constructor calls on the
 * read side take their arguments in the same order as the insert column list. No state is shared
 * between calls except the database handle and the adapter, both set once in the constructor.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertAdapter;
import androidx.room.util.StringUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

/**
 * Data access for the tapdb_duration_checkpoints table. Every method hands its SQL to
 * DBUtil.performSuspending and returns its result through the continuation. Reads pass the flags
 * true, false and writes pass false, true, so a new method should copy the pair from a method of
 * the same kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TapDBDurationCheckpointDao_Impl implements TapDBDurationCheckpointDao {
  // Database handle passed to every DBUtil.performSuspending call; the library supplies the
  // connection each lambda receives from it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every upsert, so the INSERT text and binding logic
  // are written in one place.
  private final EntityInsertAdapter<TapDBDurationCheckpointEntity> __insertAdapterOfTapDBDurationCheckpointEntity;

  public TapDBDurationCheckpointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs the SQL from createQuery with bind, which fills that SQL's placeholders
    // for one entity; insert(connection, entity) in upsert runs the two together.
    this.__insertAdapterOfTapDBDurationCheckpointEntity = new EntityInsertAdapter<TapDBDurationCheckpointEntity>() {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that the new row would clash with
        // on a uniqueness constraint before inserting, so repeated saves of the same checkpoint
        // overwrite rather than fail. The 15 placeholders follow the column list left to right,
        // and bind must use the same positions.
        return "INSERT OR REPLACE INTO `tapdb_duration_checkpoints` (`checkpointId`,`runtimeId`,`miniAppId`,`region`,`engineType`,`sessionUuid`,`sdkVersion`,`hostVersion`,`deviceId`,`installUuid`,`eventIndex`,`durationMillis`,`userId`,`updatedAt`,`taptapId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement statement, TapDBDurationCheckpointEntity entity) {
        if (entity.getCheckpointId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCheckpointId());
        }
        if (entity.getRuntimeId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getRuntimeId());
        }
        if (entity.getMiniAppId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getMiniAppId());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRegion());
        }
        if (entity.getEngineType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getEngineType());
        }
        if (entity.getSessionUuid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSessionUuid());
        }
        if (entity.getSdkVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getSdkVersion());
        }
        if (entity.getHostVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getHostVersion());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDeviceId());
        }
        if (entity.getInstallUuid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getInstallUuid());
        }
        // Positions 11 and 12 carry the numeric fields, then 13 is userId text, 14 the numeric
        // updatedAt and 15 taptapId, so text and numeric bindings interleave; reordering the
        // column list means renumbering all of these.
        statement.bindLong(11, entity.getEventIndex());
        statement.bindLong(12, entity.getDurationMillis());
        if (entity.getUserId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getUserId());
        }
        statement.bindLong(14, entity.getUpdatedAt());
        if (entity.getTaptapId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getTaptapId());
        }
      }
    };
  }

  // Returns the Kotlin suspend result, either Unit or the coroutine suspension marker, with
  // completion delivered through $completion.
  @Override
  public Object upsert(final TapDBDurationCheckpointEntity item,
      final Continuation $completion) {
    // Rejects a null entity immediately on the caller's thread, before any database work is
    // scheduled.
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfTapDBDurationCheckpointEntity.insert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Changes only the eventIndex column of matching rows and leaves updatedAt and every other
  // column as they were. Arguments bind in SQL order, eventIndex at 1 and checkpointId at 2. When
  // no row has the id the statement succeeds and changes nothing. A null id binds SQL NULL, and
  // since "checkpointId = NULL" is never true, no row is touched.
  @Override
  public Object updateEventIndex(final String checkpointId, final long eventIndex,
      final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE tapdb_duration_checkpoints SET eventIndex = ? WHERE checkpointId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, eventIndex);
        _argIndex = 2;
        if (checkpointId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, checkpointId);
        }
        // An UPDATE returns no rows, so the boolean from step is not needed; one step runs the
        // whole statement.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // Closing in finally releases the prepared statement even if binding or stepping throws,
        // and the exception still reaches the caller through the continuation.
        _stmt.close();
      }
    }, $completion);
  }

  // Removes the row with this id, if any. A missing id is not an error, and a null id matches
  // nothing for the same reason as in updateEventIndex.
  @Override
  public Object delete(final String checkpointId, final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM tapdb_duration_checkpoints WHERE checkpointId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (checkpointId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, checkpointId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empties the table in one statement with no WHERE clause; the table itself stays in place.
  @Override
  public Object deleteAll(final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM tapdb_duration_checkpoints";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns the matching entity or null through the continuation. The SQL string is fixed, so it
  // is built once outside the lambda and the lambda only captures it. LIMIT 1 stops the scan at
  // the first hit, and a null id always yields null because "= NULL" matches no row.
  @Override
  public Object find(final String checkpointId, final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_duration_checkpoints WHERE checkpointId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (checkpointId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, checkpointId);
        }
        // Column positions are resolved by name before stepping, because SELECT * does not fix an
        // order in code; getColumnIndexOrThrow fails at once if the table lacks a column the
        // entity needs, rather than reading the wrong one.
        final int _columnIndexOfCheckpointId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkpointId");
        final int _columnIndexOfRuntimeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtimeId");
        final int _columnIndexOfMiniAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "miniAppId");
        final int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
        final int _columnIndexOfEngineType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "engineType");
        final int _columnIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionUuid");
        final int _columnIndexOfSdkVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdkVersion");
        final int _columnIndexOfHostVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostVersion");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfInstallUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installUuid");
        final int _columnIndexOfEventIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventIndex");
        final int _columnIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMillis");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taptapId");
        final TapDBDurationCheckpointEntity _result;
        // A single step is enough because of LIMIT 1: true means a row is present and is
        // converted, false means no match and the result is null.
        if (_stmt.step()) {
          final String _tmpCheckpointId;
          if (_stmt.isNull(_columnIndexOfCheckpointId)) {
            _tmpCheckpointId = null;
          } else {
            _tmpCheckpointId = _stmt.getText(_columnIndexOfCheckpointId);
          }
          final String _tmpRuntimeId;
          if (_stmt.isNull(_columnIndexOfRuntimeId)) {
            _tmpRuntimeId = null;
          } else {
            _tmpRuntimeId = _stmt.getText(_columnIndexOfRuntimeId);
          }
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getText(_columnIndexOfMiniAppId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion);
          }
          final String _tmpEngineType;
          if (_stmt.isNull(_columnIndexOfEngineType)) {
            _tmpEngineType = null;
          } else {
            _tmpEngineType = _stmt.getText(_columnIndexOfEngineType);
          }
          final String _tmpSessionUuid;
          if (_stmt.isNull(_columnIndexOfSessionUuid)) {
            _tmpSessionUuid = null;
          } else {
            _tmpSessionUuid = _stmt.getText(_columnIndexOfSessionUuid);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getText(_columnIndexOfSdkVersion);
          }
          final String _tmpHostVersion;
          if (_stmt.isNull(_columnIndexOfHostVersion)) {
            _tmpHostVersion = null;
          } else {
            _tmpHostVersion = _stmt.getText(_columnIndexOfHostVersion);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpInstallUuid;
          if (_stmt.isNull(_columnIndexOfInstallUuid)) {
            _tmpInstallUuid = null;
          } else {
            _tmpInstallUuid = _stmt.getText(_columnIndexOfInstallUuid);
          }
          // The numeric columns are read without an isNull check; SQLite's integer read returns 0
          // for a NULL value, so such a row comes back with 0 instead of failing.
          final long _tmpEventIndex;
          _tmpEventIndex = _stmt.getLong(_columnIndexOfEventIndex);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getText(_columnIndexOfTaptapId);
          }
          // Arguments follow the same column order as the insert column list, so adding a column
          // means updating createQuery, bind and all four read conversions together.
          _result = new TapDBDurationCheckpointEntity(_tmpCheckpointId,_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpUserId,_tmpUpdatedAt,_tmpTaptapId);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every row with the given runtimeId as a list. There is no ORDER BY, so the row order
  // is whatever SQLite produces and callers must not rely on it. A null runtimeId binds NULL,
  // which matches no row.
  @Override
  public Object forRuntime(final String runtimeId, final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_duration_checkpoints WHERE runtimeId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (runtimeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, runtimeId);
        }
        final int _columnIndexOfCheckpointId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkpointId");
        final int _columnIndexOfRuntimeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtimeId");
        final int _columnIndexOfMiniAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "miniAppId");
        final int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
        final int _columnIndexOfEngineType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "engineType");
        final int _columnIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionUuid");
        final int _columnIndexOfSdkVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdkVersion");
        final int _columnIndexOfHostVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostVersion");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfInstallUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installUuid");
        final int _columnIndexOfEventIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventIndex");
        final int _columnIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMillis");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taptapId");
        // The list starts empty and only grows inside the loop, so no match returns an empty list,
        // never null.
        final List<TapDBDurationCheckpointEntity> _result = new ArrayList<TapDBDurationCheckpointEntity>();
        // Each step moves to the next row and returns false after the last, so the loop converts
        // exactly one entity per matching row.
        while (_stmt.step()) {
          final TapDBDurationCheckpointEntity _item;
          final String _tmpCheckpointId;
          if (_stmt.isNull(_columnIndexOfCheckpointId)) {
            _tmpCheckpointId = null;
          } else {
            _tmpCheckpointId = _stmt.getText(_columnIndexOfCheckpointId);
          }
          final String _tmpRuntimeId;
          if (_stmt.isNull(_columnIndexOfRuntimeId)) {
            _tmpRuntimeId = null;
          } else {
            _tmpRuntimeId = _stmt.getText(_columnIndexOfRuntimeId);
          }
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getText(_columnIndexOfMiniAppId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion);
          }
          final String _tmpEngineType;
          if (_stmt.isNull(_columnIndexOfEngineType)) {
            _tmpEngineType = null;
          } else {
            _tmpEngineType = _stmt.getText(_columnIndexOfEngineType);
          }
          final String _tmpSessionUuid;
          if (_stmt.isNull(_columnIndexOfSessionUuid)) {
            _tmpSessionUuid = null;
          } else {
            _tmpSessionUuid = _stmt.getText(_columnIndexOfSessionUuid);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getText(_columnIndexOfSdkVersion);
          }
          final String _tmpHostVersion;
          if (_stmt.isNull(_columnIndexOfHostVersion)) {
            _tmpHostVersion = null;
          } else {
            _tmpHostVersion = _stmt.getText(_columnIndexOfHostVersion);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpInstallUuid;
          if (_stmt.isNull(_columnIndexOfInstallUuid)) {
            _tmpInstallUuid = null;
          } else {
            _tmpInstallUuid = _stmt.getText(_columnIndexOfInstallUuid);
          }
          final long _tmpEventIndex;
          _tmpEventIndex = _stmt.getLong(_columnIndexOfEventIndex);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getText(_columnIndexOfTaptapId);
          }
          _item = new TapDBDurationCheckpointEntity(_tmpCheckpointId,_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpUserId,_tmpUpdatedAt,_tmpTaptapId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns the whole table, oldest updatedAt first; checkpointId breaks ties so the order is
  // stable. For example, rows (updatedAt 100, id "b"), (100, "a") and (50, "c") come back as "c",
  // "a", "b".
  @Override
  public Object all(final Continuation $completion) {
    // Text ids compare with SQLite's default binary collation, so the tie-break is by byte order,
    // not by locale.
    final String _sql = "SELECT * FROM tapdb_duration_checkpoints ORDER BY updatedAt ASC, checkpointId ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfCheckpointId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkpointId");
        final int _columnIndexOfRuntimeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtimeId");
        final int _columnIndexOfMiniAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "miniAppId");
        final int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
        final int _columnIndexOfEngineType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "engineType");
        final int _columnIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionUuid");
        final int _columnIndexOfSdkVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdkVersion");
        final int _columnIndexOfHostVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostVersion");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfInstallUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installUuid");
        final int _columnIndexOfEventIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventIndex");
        final int _columnIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMillis");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taptapId");
        // An empty table yields an empty list rather than null.
        final List<TapDBDurationCheckpointEntity> _result = new ArrayList<TapDBDurationCheckpointEntity>();
        while (_stmt.step()) {
          final TapDBDurationCheckpointEntity _item;
          final String _tmpCheckpointId;
          if (_stmt.isNull(_columnIndexOfCheckpointId)) {
            _tmpCheckpointId = null;
          } else {
            _tmpCheckpointId = _stmt.getText(_columnIndexOfCheckpointId);
          }
          final String _tmpRuntimeId;
          if (_stmt.isNull(_columnIndexOfRuntimeId)) {
            _tmpRuntimeId = null;
          } else {
            _tmpRuntimeId = _stmt.getText(_columnIndexOfRuntimeId);
          }
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getText(_columnIndexOfMiniAppId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion);
          }
          final String _tmpEngineType;
          if (_stmt.isNull(_columnIndexOfEngineType)) {
            _tmpEngineType = null;
          } else {
            _tmpEngineType = _stmt.getText(_columnIndexOfEngineType);
          }
          final String _tmpSessionUuid;
          if (_stmt.isNull(_columnIndexOfSessionUuid)) {
            _tmpSessionUuid = null;
          } else {
            _tmpSessionUuid = _stmt.getText(_columnIndexOfSessionUuid);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getText(_columnIndexOfSdkVersion);
          }
          final String _tmpHostVersion;
          if (_stmt.isNull(_columnIndexOfHostVersion)) {
            _tmpHostVersion = null;
          } else {
            _tmpHostVersion = _stmt.getText(_columnIndexOfHostVersion);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpInstallUuid;
          if (_stmt.isNull(_columnIndexOfInstallUuid)) {
            _tmpInstallUuid = null;
          } else {
            _tmpInstallUuid = _stmt.getText(_columnIndexOfInstallUuid);
          }
          final long _tmpEventIndex;
          _tmpEventIndex = _stmt.getLong(_columnIndexOfEventIndex);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getText(_columnIndexOfTaptapId);
          }
          _item = new TapDBDurationCheckpointEntity(_tmpCheckpointId,_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpUserId,_tmpUpdatedAt,_tmpTaptapId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns the subset of the given ids that exist as rows, for example input ["a","b","c"] with
  // only "a" and "c" stored gives those two. The SQL depends on the list size, so it is assembled
  // before the lambda from checkpointIds.size(); a null list therefore throws here, before any
  // database work. Result order is not tied to input order, since there is no ORDER BY.
  @Override
  public Object existingIds(final List<String> checkpointIds, final Continuation<? super List<String>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT checkpointId FROM tapdb_duration_checkpoints WHERE checkpointId IN (");
    // one "?" per id in the list
    StringUtil.appendPlaceholders(_stringBuilder, checkpointIds.size());
    // The closing parenthesis is appended after the placeholders; with three ids the text ends in
    // "IN (?,?,?)".
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Ids bind in list iteration order from index 1 upward, one per placeholder created above.
        // A duplicate id takes its own placeholder but still matches its row once, so duplicates
        // in the input do not repeat in the output. A null element binds NULL, which IN never
        // matches.
        for (String _item_1 : checkpointIds) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item_2;
          // The query selects only checkpointId, so it is always column 0 and no name lookup is
          // needed.
          if (_stmt.isNull(0)) {
            _item_2 = null;
          } else {
            _item_2 = _stmt.getText(0);
          }
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Loads the full rows for the given ids. The query text is assembled before the lambda and the
  // ids are bound inside it, the same way as existingIds. Ids with no row are skipped without
  // error, so the result can be shorter than the input, and its order is set by SQLite, not by the
  // input list.
  @Override
  public Object findByIds(final List<String> checkpointIds, final Continuation<? super List<TapDBDurationCheckpointEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM tapdb_duration_checkpoints WHERE checkpointId IN (");
    // one "?" per id in the list
    StringUtil.appendPlaceholders(_stringBuilder, checkpointIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // One binding per list element, starting at index 1, matching the placeholder count taken
        // from the same list's size.
        for (String _item : checkpointIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Column positions are looked up after binding and before the first step; binding does not
        // change them.
        final int _columnIndexOfCheckpointId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkpointId");
        final int _columnIndexOfRuntimeId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "runtimeId");
        final int _columnIndexOfMiniAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "miniAppId");
        final int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
        final int _columnIndexOfEngineType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "engineType");
        final int _columnIndexOfSessionUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sessionUuid");
        final int _columnIndexOfSdkVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdkVersion");
        final int _columnIndexOfHostVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hostVersion");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfInstallUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "installUuid");
        final int _columnIndexOfEventIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventIndex");
        final int _columnIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMillis");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taptapId");
        // Ids that match nothing simply add no element, so an input of only unknown ids returns an
        // empty list.
        final List<TapDBDurationCheckpointEntity> _result = new ArrayList<TapDBDurationCheckpointEntity>();
        while (_stmt.step()) {
          final TapDBDurationCheckpointEntity _item_1;
          final String _tmpCheckpointId;
          if (_stmt.isNull(_columnIndexOfCheckpointId)) {
            _tmpCheckpointId = null;
          } else {
            _tmpCheckpointId = _stmt.getText(_columnIndexOfCheckpointId);
          }
          final String _tmpRuntimeId;
          if (_stmt.isNull(_columnIndexOfRuntimeId)) {
            _tmpRuntimeId = null;
          } else {
            _tmpRuntimeId = _stmt.getText(_columnIndexOfRuntimeId);
          }
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getText(_columnIndexOfMiniAppId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion);
          }
          final String _tmpEngineType;
          if (_stmt.isNull(_columnIndexOfEngineType)) {
            _tmpEngineType = null;
          } else {
            _tmpEngineType = _stmt.getText(_columnIndexOfEngineType);
          }
          final String _tmpSessionUuid;
          if (_stmt.isNull(_columnIndexOfSessionUuid)) {
            _tmpSessionUuid = null;
          } else {
            _tmpSessionUuid = _stmt.getText(_columnIndexOfSessionUuid);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getText(_columnIndexOfSdkVersion);
          }
          final String _tmpHostVersion;
          if (_stmt.isNull(_columnIndexOfHostVersion)) {
            _tmpHostVersion = null;
          } else {
            _tmpHostVersion = _stmt.getText(_columnIndexOfHostVersion);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpInstallUuid;
          if (_stmt.isNull(_columnIndexOfInstallUuid)) {
            _tmpInstallUuid = null;
          } else {
            _tmpInstallUuid = _stmt.getText(_columnIndexOfInstallUuid);
          }
          final long _tmpEventIndex;
          _tmpEventIndex = _stmt.getLong(_columnIndexOfEventIndex);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          final String _tmpUserId;
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getText(_columnIndexOfTaptapId);
          }
          _item_1 = new TapDBDurationCheckpointEntity(_tmpCheckpointId,_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpUserId,_tmpUpdatedAt,_tmpTaptapId);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes every row whose id is in the list, within one statement. Unknown ids are ignored, and
  // a null list throws on size() before any work is queued. This overload differs from
  // delete(String) only in the IN clause.
  @Override
  public Object delete(final List<String> checkpointIds, final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM tapdb_duration_checkpoints WHERE checkpointId IN (");
    // one "?" per id in the list
    StringUtil.appendPlaceholders(_stringBuilder, checkpointIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Same binding rule as existingIds: elements bind in order from index 1, and a null
        // element binds NULL, which removes nothing.
        for (String _item : checkpointIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // One step runs the DELETE for all listed ids at once; no per-id loop is needed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list: every stored value is bound and read as text or a long directly, so no
  // TypeConverter classes take part.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
