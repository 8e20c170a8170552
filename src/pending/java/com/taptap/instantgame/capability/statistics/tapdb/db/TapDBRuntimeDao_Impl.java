package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import unnamed.DatabaseConnection;
import unnamed.DatabaseExecutor;
import unnamed.FutureUtils;
import unnamed.InsertAdapter;
import unnamed.LocalDatabase;
import unnamed.SqlStatement;
import kotlin.Unit;

/**
 * Stores one row per runtime in tapdb_runtimes, and find and delete key on runtimeId. The two
 * boolean fields are kept as the integers 1 and 0.
 */
public final class TapDBRuntimeDao_Impl implements TapDBRuntimeDao {
  private final LocalDatabase __db;

  private final InsertAdapter<TapDBRuntimeEntity> __insertAdapterOfTapDBRuntimeEntity;

  public TapDBRuntimeDao_Impl(final LocalDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTapDBRuntimeEntity = new InsertAdapter<TapDBRuntimeEntity>() {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that conflicts with the new one and inserts a fresh row, so
        // every column is overwritten. A null field in the entity, such as settlementUserId,
        // clears the stored value. To change a single field, start from the entity returned by
        // find.
        return "INSERT OR REPLACE INTO `tapdb_runtimes` (`runtimeId`,`miniAppId`,`region`,`engineType`,`sessionUuid`,`sdkVersion`,`hostVersion`,`deviceId`,`installUuid`,`eventIndex`,`durationMillis`,`isForeground`,`deviceLoginQueued`,`settlementUserId`,`updatedAt`,`taptapId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SqlStatement statement,
          final TapDBRuntimeEntity entity) {
        // Positions 1 to 16 follow the column list in createQuery. Adding a column means updating
        // both, plus the two readers below.
        if (entity.getRuntimeId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRuntimeId());
        }
        if (entity.getMiniAppId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMiniAppId());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRegion());
        }
        if (entity.getEngineType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEngineType());
        }
        if (entity.getSessionUuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSessionUuid());
        }
        if (entity.getSdkVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSdkVersion());
        }
        if (entity.getHostVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getHostVersion());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeviceId());
        }
        if (entity.getInstallUuid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getInstallUuid());
        }
        statement.bindLong(10, entity.getEventIndex());
        statement.bindLong(11, entity.getDurationMillis());
        // true is stored as 1 and false as 0. The readers treat any non-zero value as true.
        final int _tmp = entity.isForeground() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_1 = entity.getDeviceLoginQueued() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        if (entity.getSettlementUserId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSettlementUserId());
        }
        statement.bindLong(15, entity.getUpdatedAt());
        if (entity.getTaptapId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTaptapId());
        }
      }
    };
  }

  /**
   * Writes the row whether or not its runtimeId already existed, and returns no result of its own.
   */
  @Override
  public Object upsert(final TapDBRuntimeEntity runtime, final Continuation $completion) {
    return DatabaseExecutor.execute($completion, __db, false, true, (_connection) -> {
      __insertAdapterOfTapDBRuntimeEntity.insert((DatabaseConnection) _connection, runtime);
      return Unit.INSTANCE;
    });
  }

  /**
   * There is no WHERE clause, so this sets settlementUserId to NULL on every runtime row and
   * leaves all other columns as they are.
   */
  @Override
  public Object clearSettlementUserIds(final Continuation $completion) {
    return DatabaseExecutor.execute($completion, __db, false, true, (_connection) -> {
      final String _sql = "UPDATE tapdb_runtimes SET settlementUserId = NULL";
      final SqlStatement _stmt = ((DatabaseConnection) _connection).createSession(_sql);
      try {
        // One step runs the UPDATE; it yields no rows.
        _stmt.moveToNext();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Returns null when no row matches. A null runtimeId binds NULL, and runtimeId = NULL is never
   * true in SQL, so that case also returns null.
   */
  @Override
  public Object find(final String runtimeId, final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_runtimes WHERE runtimeId = ? LIMIT 1";
    return DatabaseExecutor.execute($completion, __db, true, false, (_connection) -> {
      final SqlStatement _stmt = ((DatabaseConnection) _connection).createSession(_sql);
      try {
        int _argIndex = 1;
        if (runtimeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, runtimeId);
        }
        // These indexes are found by name because SELECT * does not fix the column order.
        final int _columnIndexOfRuntimeId = FutureUtils.getColumnIndex(_stmt, "runtimeId");
        final int _columnIndexOfMiniAppId = FutureUtils.getColumnIndex(_stmt, "miniAppId");
        final int _columnIndexOfRegion = FutureUtils.getColumnIndex(_stmt, "region");
        final int _columnIndexOfEngineType = FutureUtils.getColumnIndex(_stmt, "engineType");
        final int _columnIndexOfSessionUuid = FutureUtils.getColumnIndex(_stmt, "sessionUuid");
        final int _columnIndexOfSdkVersion = FutureUtils.getColumnIndex(_stmt, "sdkVersion");
        final int _columnIndexOfHostVersion = FutureUtils.getColumnIndex(_stmt, "hostVersion");
        final int _columnIndexOfDeviceId = FutureUtils.getColumnIndex(_stmt, "deviceId");
        final int _columnIndexOfInstallUuid = FutureUtils.getColumnIndex(_stmt, "installUuid");
        final int _columnIndexOfEventIndex = FutureUtils.getColumnIndex(_stmt, "eventIndex");
        final int _columnIndexOfDurationMillis = FutureUtils.getColumnIndex(_stmt, "durationMillis");
        final int _columnIndexOfIsForeground = FutureUtils.getColumnIndex(_stmt, "isForeground");
        final int _columnIndexOfDeviceLoginQueued = FutureUtils.getColumnIndex(_stmt, "deviceLoginQueued");
        final int _columnIndexOfSettlementUserId = FutureUtils.getColumnIndex(_stmt, "settlementUserId");
        final int _columnIndexOfUpdatedAt = FutureUtils.getColumnIndex(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = FutureUtils.getColumnIndex(_stmt, "taptapId");
        final TapDBRuntimeEntity _result;
        if (_stmt.moveToNext()) {
          final String _tmpRuntimeId;
          if (_stmt.isNull(_columnIndexOfRuntimeId)) {
            _tmpRuntimeId = null;
          } else {
            _tmpRuntimeId = _stmt.getString(_columnIndexOfRuntimeId);
          }
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getString(_columnIndexOfMiniAppId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getString(_columnIndexOfRegion);
          }
          final String _tmpEngineType;
          if (_stmt.isNull(_columnIndexOfEngineType)) {
            _tmpEngineType = null;
          } else {
            _tmpEngineType = _stmt.getString(_columnIndexOfEngineType);
          }
          final String _tmpSessionUuid;
          if (_stmt.isNull(_columnIndexOfSessionUuid)) {
            _tmpSessionUuid = null;
          } else {
            _tmpSessionUuid = _stmt.getString(_columnIndexOfSessionUuid);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getString(_columnIndexOfSdkVersion);
          }
          final String _tmpHostVersion;
          if (_stmt.isNull(_columnIndexOfHostVersion)) {
            _tmpHostVersion = null;
          } else {
            _tmpHostVersion = _stmt.getString(_columnIndexOfHostVersion);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getString(_columnIndexOfDeviceId);
          }
          final String _tmpInstallUuid;
          if (_stmt.isNull(_columnIndexOfInstallUuid)) {
            _tmpInstallUuid = null;
          } else {
            _tmpInstallUuid = _stmt.getString(_columnIndexOfInstallUuid);
          }
          final long _tmpEventIndex;
          // eventIndex, durationMillis and updatedAt are read without a null check, unlike the
          // string columns.
          _tmpEventIndex = _stmt.getLong(_columnIndexOfEventIndex);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          final boolean _tmpIsForeground;
          final int _tmp;
          // The stored long is narrowed to int before the non-zero test, so only the low 32 bits
          // count. 1 reads as true, but 4294967296 (2^32) narrows to 0 and reads as false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsForeground));
          _tmpIsForeground = _tmp != 0;
          final boolean _tmpDeviceLoginQueued;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeviceLoginQueued));
          _tmpDeviceLoginQueued = _tmp_1 != 0;
          final String _tmpSettlementUserId;
          if (_stmt.isNull(_columnIndexOfSettlementUserId)) {
            _tmpSettlementUserId = null;
          } else {
            _tmpSettlementUserId = _stmt.getString(_columnIndexOfSettlementUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getString(_columnIndexOfTaptapId);
          }
          // Argument order must match the TapDBRuntimeEntity constructor and the column list used
          // in createQuery.
          _result = new TapDBRuntimeEntity(_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpIsForeground,_tmpDeviceLoginQueued,_tmpSettlementUserId,_tmpUpdatedAt,_tmpTaptapId);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * Removes the runtime with this id. An unknown or null runtimeId removes nothing.
   */
  @Override
  public Object delete(final String runtimeId, final Continuation $completion) {
    return DatabaseExecutor.execute($completion, __db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM tapdb_runtimes WHERE runtimeId = ?";
      final SqlStatement _stmt = ((DatabaseConnection) _connection).createSession(_sql);
      try {
        int _argIndex = 1;
        if (runtimeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, runtimeId);
        }
        _stmt.moveToNext();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    });
  }

  /**
   * There is no ORDER BY, so callers must not rely on row order. Each row is mapped the same way
   * as in find.
   */
  @Override
  public Object all(final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_runtimes";
    return DatabaseExecutor.execute($completion, __db, true, false, (_connection) -> {
      final SqlStatement _stmt = ((DatabaseConnection) _connection).createSession(_sql);
      try {
        final int _columnIndexOfRuntimeId = FutureUtils.getColumnIndex(_stmt, "runtimeId");
        final int _columnIndexOfMiniAppId = FutureUtils.getColumnIndex(_stmt, "miniAppId");
        final int _columnIndexOfRegion = FutureUtils.getColumnIndex(_stmt, "region");
        final int _columnIndexOfEngineType = FutureUtils.getColumnIndex(_stmt, "engineType");
        final int _columnIndexOfSessionUuid = FutureUtils.getColumnIndex(_stmt, "sessionUuid");
        final int _columnIndexOfSdkVersion = FutureUtils.getColumnIndex(_stmt, "sdkVersion");
        final int _columnIndexOfHostVersion = FutureUtils.getColumnIndex(_stmt, "hostVersion");
        final int _columnIndexOfDeviceId = FutureUtils.getColumnIndex(_stmt, "deviceId");
        final int _columnIndexOfInstallUuid = FutureUtils.getColumnIndex(_stmt, "installUuid");
        final int _columnIndexOfEventIndex = FutureUtils.getColumnIndex(_stmt, "eventIndex");
        final int _columnIndexOfDurationMillis = FutureUtils.getColumnIndex(_stmt, "durationMillis");
        final int _columnIndexOfIsForeground = FutureUtils.getColumnIndex(_stmt, "isForeground");
        final int _columnIndexOfDeviceLoginQueued = FutureUtils.getColumnIndex(_stmt, "deviceLoginQueued");
        final int _columnIndexOfSettlementUserId = FutureUtils.getColumnIndex(_stmt, "settlementUserId");
        final int _columnIndexOfUpdatedAt = FutureUtils.getColumnIndex(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = FutureUtils.getColumnIndex(_stmt, "taptapId");
        final List<TapDBRuntimeEntity> _result = new ArrayList<TapDBRuntimeEntity>();
        while (_stmt.moveToNext()) {
          final TapDBRuntimeEntity _item;
          final String _tmpRuntimeId;
          if (_stmt.isNull(_columnIndexOfRuntimeId)) {
            _tmpRuntimeId = null;
          } else {
            _tmpRuntimeId = _stmt.getString(_columnIndexOfRuntimeId);
          }
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getString(_columnIndexOfMiniAppId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getString(_columnIndexOfRegion);
          }
          final String _tmpEngineType;
          if (_stmt.isNull(_columnIndexOfEngineType)) {
            _tmpEngineType = null;
          } else {
            _tmpEngineType = _stmt.getString(_columnIndexOfEngineType);
          }
          final String _tmpSessionUuid;
          if (_stmt.isNull(_columnIndexOfSessionUuid)) {
            _tmpSessionUuid = null;
          } else {
            _tmpSessionUuid = _stmt.getString(_columnIndexOfSessionUuid);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getString(_columnIndexOfSdkVersion);
          }
          final String _tmpHostVersion;
          if (_stmt.isNull(_columnIndexOfHostVersion)) {
            _tmpHostVersion = null;
          } else {
            _tmpHostVersion = _stmt.getString(_columnIndexOfHostVersion);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getString(_columnIndexOfDeviceId);
          }
          final String _tmpInstallUuid;
          if (_stmt.isNull(_columnIndexOfInstallUuid)) {
            _tmpInstallUuid = null;
          } else {
            _tmpInstallUuid = _stmt.getString(_columnIndexOfInstallUuid);
          }
          final long _tmpEventIndex;
          _tmpEventIndex = _stmt.getLong(_columnIndexOfEventIndex);
          final long _tmpDurationMillis;
          _tmpDurationMillis = _stmt.getLong(_columnIndexOfDurationMillis);
          final boolean _tmpIsForeground;
          final int _tmp;
          // The same int narrowing as in find applies here, so only the low 32 bits decide true or
          // false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsForeground));
          _tmpIsForeground = _tmp != 0;
          final boolean _tmpDeviceLoginQueued;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeviceLoginQueued));
          _tmpDeviceLoginQueued = _tmp_1 != 0;
          final String _tmpSettlementUserId;
          if (_stmt.isNull(_columnIndexOfSettlementUserId)) {
            _tmpSettlementUserId = null;
          } else {
            _tmpSettlementUserId = _stmt.getString(_columnIndexOfSettlementUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getString(_columnIndexOfTaptapId);
          }
          _item = new TapDBRuntimeEntity(_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpIsForeground,_tmpDeviceLoginQueued,_tmpSettlementUserId,_tmpUpdatedAt,_tmpTaptapId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
