/*
 * Keeps one row of per-runtime state in the tapdb_runtimes table and reads it back as
 * TapDBRuntimeEntity objects. upsert writes a whole entity with INSERT OR REPLACE, and find looks
 * one up by runtimeId. all returns every stored row, delete removes one, and
 * clearSettlementUserIds blanks the settlementUserId column on all rows at once. Nullable strings
 * move as NULL or text, the two booleans are stored as 0 or 1, and the three numeric fields are
 * plain longs. Reads run through DBUtil.performSuspending read-only and without a transaction;
 * writes run on a writable connection inside a transaction, and every prepared statement is closed
 * in a finally block.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import androidx.sqlite.SQLiteConnection;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class TapDBRuntimeDao_Impl implements TapDBRuntimeDao {
  /**
   * Shared database handle; each method borrows a connection from it through
   * DBUtil.performSuspending for the length of one call.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and used only by upsert; it holds the sixteen-column INSERT OR
   * REPLACE text and the binder that fills it.
   */
  private final EntityInsertAdapter<TapDBRuntimeEntity> __insertAdapterOfTapDBRuntimeEntity;

  public TapDBRuntimeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTapDBRuntimeEntity = new EntityInsertAdapter<TapDBRuntimeEntity>() {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that collides with a stored one on a uniqueness constraint
        // replaces it outright. SQLite deletes the old row and inserts the new one, so no column
        // is merged. For example, upserting an entity whose settlementUserId is null over a stored
        // row that has a user id leaves that column NULL.
        return "INSERT OR REPLACE INTO `tapdb_runtimes` (`runtimeId`,`miniAppId`,`region`,`engineType`,`sessionUuid`,`sdkVersion`,`hostVersion`,`deviceId`,`installUuid`,`eventIndex`,`durationMillis`,`isForeground`,`deviceLoginQueued`,`settlementUserId`,`updatedAt`,`taptapId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds all sixteen parameters in the column order of createQuery, from 1 for runtimeId
      // through 16 for taptapId, so the two lists must change together. Strings that are null go
      // in as NULL rather than as text.
      @Override
      public void bind(final SQLiteStatement statement,
          final TapDBRuntimeEntity entity) {
        if (entity.getRuntimeId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getRuntimeId());
        }
        if (entity.getMiniAppId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getMiniAppId());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getRegion());
        }
        if (entity.getEngineType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getEngineType());
        }
        if (entity.getSessionUuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSessionUuid());
        }
        if (entity.getSdkVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getSdkVersion());
        }
        if (entity.getHostVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getHostVersion());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getDeviceId());
        }
        if (entity.getInstallUuid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getInstallUuid());
        }
        statement.bindLong(10, entity.getEventIndex());
        statement.bindLong(11, entity.getDurationMillis());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; find and all turn any
        // nonzero value back into true.
        final int _tmp = entity.isForeground() ? 1 : 0;
        statement.bindLong(12, _tmp);
        final int _tmp_1 = entity.getDeviceLoginQueued() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        if (entity.getSettlementUserId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getSettlementUserId());
        }
        statement.bindLong(15, entity.getUpdatedAt());
        if (entity.getTaptapId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getTaptapId());
        }
      }
    };
  }

  /**
   * Writes the whole entity in a transaction and resolves to Unit. A caller changing one field
   * must still pass a complete entity, since every column is overwritten, including those left
   * null.
   */
  @Override
  public Object upsert(final TapDBRuntimeEntity runtime, final Continuation $completion) {
    // The adapter's insert does not hand back the rowid, unlike insertAndReturnId in the queue
    // DAO, which is why this method resolves to Unit.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfTapDBRuntimeEntity.insert((SQLiteConnection) _connection, runtime);
      return Unit.INSTANCE;
    }, $completion);
  }

  /**
   * Sets settlementUserId to NULL on every stored runtime row, because the UPDATE has no WHERE
   * clause. Other columns and the rows themselves stay, and an empty table is left unchanged.
   */
  @Override
  public Object clearSettlementUserIds(final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE tapdb_runtimes SET settlementUserId = NULL";
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        // An UPDATE yields no result rows, so one step runs it to completion.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Resolves to the row whose runtimeId equals the argument, or null when none matches; LIMIT 1
   * keeps at most one row. Passing null binds NULL, and since runtimeId = NULL is never true in
   * SQL, find(null) resolves to null even if a stored row has a NULL runtimeId.
   */
  @Override
  public Object find(final String runtimeId, final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_runtimes WHERE runtimeId = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        if (runtimeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, runtimeId);
        }
        // Each column is located by name before stepping; getColumnIndexOrThrow throws if the
        // table lacks any of these sixteen columns, which ends the call with an error.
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
        final int _columnIndexOfIsForeground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isForeground");
        final int _columnIndexOfDeviceLoginQueued = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceLoginQueued");
        final int _columnIndexOfSettlementUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settlementUserId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taptapId");
        final TapDBRuntimeEntity _result;
        // A false first step means no match, which becomes a null result rather than an exception.
        if (_stmt.step()) {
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
          final boolean _tmpIsForeground;
          final int _tmp;
          // The stored integer is narrowed to int and compared with zero, so 1 reads as true and 0
          // as false; deviceLoginQueued below follows the same rule.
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
            _tmpSettlementUserId = _stmt.getText(_columnIndexOfSettlementUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getText(_columnIndexOfTaptapId);
          }
          // Arguments are passed in the table's column order, the same order upsert binds them in,
          // so a round trip through upsert and find returns the same field values.
          _result = new TapDBRuntimeEntity(_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpIsForeground,_tmpDeviceLoginQueued,_tmpSettlementUserId,_tmpUpdatedAt,_tmpTaptapId);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes the row for this runtimeId in a transaction. An unknown id deletes nothing, and a null
   * id binds NULL, which matches no row, so nothing is removed.
   */
  @Override
  public Object delete(final String runtimeId, final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM tapdb_runtimes WHERE runtimeId = ?";
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        if (runtimeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, runtimeId);
        }
        // A DELETE returns no rows, so a single step executes it.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns every runtime row, mapped the same way as in find; an empty table gives an empty list.
   * The query has no ORDER BY, so callers must not rely on the order of the list.
   */
  @Override
  public Object all(final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_runtimes";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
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
        final int _columnIndexOfIsForeground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isForeground");
        final int _columnIndexOfDeviceLoginQueued = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceLoginQueued");
        final int _columnIndexOfSettlementUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "settlementUserId");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfTaptapId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taptapId");
        final List<TapDBRuntimeEntity> _result = new ArrayList<TapDBRuntimeEntity>();
        // Unlike find, this loop keeps stepping until the rows run out and builds one entity per
        // row.
        while (_stmt.step()) {
          final TapDBRuntimeEntity _item;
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
          final boolean _tmpIsForeground;
          final int _tmp;
          // Same zero-or-nonzero boolean decoding as in find, applied again to deviceLoginQueued
          // just below.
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
            _tmpSettlementUserId = _stmt.getText(_columnIndexOfSettlementUserId);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final String _tmpTaptapId;
          if (_stmt.isNull(_columnIndexOfTaptapId)) {
            _tmpTaptapId = null;
          } else {
            _tmpTaptapId = _stmt.getText(_columnIndexOfTaptapId);
          }
          _item = new TapDBRuntimeEntity(_tmpRuntimeId,_tmpMiniAppId,_tmpRegion,_tmpEngineType,_tmpSessionUuid,_tmpSdkVersion,_tmpHostVersion,_tmpDeviceId,_tmpInstallUuid,_tmpEventIndex,_tmpDurationMillis,_tmpIsForeground,_tmpDeviceLoginQueued,_tmpSettlementUserId,_tmpUpdatedAt,_tmpTaptapId);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Empty because every column is text, a long, or a boolean stored as an integer, and all of
   * these are bound and read without a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
