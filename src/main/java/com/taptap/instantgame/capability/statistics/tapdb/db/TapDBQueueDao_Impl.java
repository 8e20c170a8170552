/*
 * Keeps a first-in, first-out queue of pending event rows in the tapdb_pending_events table,
 * ordered by rowId. insert adds an event and lets SQLite choose the id when the entity carries 0.
 * head, oldestIds and all read from the oldest end, count gives the size, and existingIds reports
 * which of some ids are still stored. The delete overloads and updatePayload change rows by id, so
 * a caller can read a batch, process it, and then delete exactly the ids it read. Every method
 * runs through DBUtil.performSuspending: reads use a read-only connection without a transaction,
 * writes use a writable one inside a transaction, and each statement is closed in a finally block.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class TapDBQueueDao_Impl implements TapDBQueueDao {
  private final RoomDatabase __db;

  /**
   * Built once here and reused by insert; it pairs the INSERT text with the binder for its six
   * parameters.
   */
  private final EntityInsertAdapter<TapDBQueueEntity> __insertAdapterOfTapDBQueueEntity;

  public TapDBQueueDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTapDBQueueEntity = new EntityInsertAdapter<TapDBQueueEntity>() {
      // A rowId of 0 is bound as NULL so that SQLite assigns a new one.
      @Override
      public String createQuery() {
        // OR ABORT makes a conflicting insert fail with an error instead of replacing a row, so an
        // entity whose nonzero rowId is already stored is rejected.
        return "INSERT OR ABORT INTO `tapdb_pending_events` (`rowId`,`miniAppId`,`contextId`,`region`,`payload`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      // Parameters 1 to 6 follow the column order in createQuery, so adding or reordering a column
      // means changing both places; null strings go in as NULL.
      @Override
      public void bind(final SQLiteStatement statement,
          final TapDBQueueEntity entity) {
        statement.bindLong(1, entity.getRowId());
        if (entity.getMiniAppId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getMiniAppId());
        }
        if (entity.getContextId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getContextId());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRegion());
        }
        if (entity.getPayload() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getPayload());
        }
        statement.bindLong(6, entity.getCreatedAt());
      }
    };
  }

  /**
   * Resolves to the rowId the row was stored under, via insertAndReturnId. An entity built with
   * rowId 0 comes back with the id SQLite assigned; one built with rowId 7 is stored as 7 and
   * returns 7, or fails if 7 is taken.
   */
  @Override
  public Object insert(final TapDBQueueEntity event, final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfTapDBQueueEntity.insertAndReturnId((SQLiteConnection) _connection, event);
    }, $completion);
  }

  /**
   * Resolves to up to limit of the oldest events, lowest rowId first; an empty table gives an
   * empty list. With ids 4, 9 and 15 stored and limit 2, it returns the events 4 and 9. SQLite
   * treats a negative LIMIT as unbounded, so a negative limit returns the whole queue.
   */
  @Override
  public Object head(final int limit, final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_pending_events ORDER BY rowId ASC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        // Columns are found by name once, before the loop; getColumnIndexOrThrow throws if any of
        // them is missing from the table.
        final int _columnIndexOfRowId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rowId");
        final int _columnIndexOfMiniAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "miniAppId");
        final int _columnIndexOfContextId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contextId");
        final int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
        final int _columnIndexOfPayload = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "payload");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<TapDBQueueEntity> _result = new ArrayList<TapDBQueueEntity>();
        while (_stmt.step()) {
          final TapDBQueueEntity _item;
          final long _tmpRowId;
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId);
          final String _tmpMiniAppId;
          // Text columns are checked for NULL first so that a stored NULL becomes a Java null;
          // rowId and createdAt are read straight as longs.
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getText(_columnIndexOfMiniAppId);
          }
          final String _tmpContextId;
          if (_stmt.isNull(_columnIndexOfContextId)) {
            _tmpContextId = null;
          } else {
            _tmpContextId = _stmt.getText(_columnIndexOfContextId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion);
          }
          final String _tmpPayload;
          if (_stmt.isNull(_columnIndexOfPayload)) {
            _tmpPayload = null;
          } else {
            _tmpPayload = _stmt.getText(_columnIndexOfPayload);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item = new TapDBQueueEntity(_tmpRowId,_tmpMiniAppId,_tmpContextId,_tmpRegion,_tmpPayload,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * COUNT(*) yields exactly one row, so an empty queue resolves to 0. The long is cast to int, so
   * a count above Integer.MAX_VALUE would wrap.
   */
  @Override
  public Object count(final Continuation $completion) {
    final String _sql = "SELECT COUNT(*) FROM tapdb_pending_events";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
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
   * Loads the whole queue, lowest rowId first, with no limit, so the list grows with the table;
   * rows are mapped as in head.
   */
  @Override
  public Object all(final Continuation $completion) {
    final String _sql = "SELECT * FROM tapdb_pending_events ORDER BY rowId ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        final int _columnIndexOfRowId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rowId");
        final int _columnIndexOfMiniAppId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "miniAppId");
        final int _columnIndexOfContextId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contextId");
        final int _columnIndexOfRegion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "region");
        final int _columnIndexOfPayload = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "payload");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<TapDBQueueEntity> _result = new ArrayList<TapDBQueueEntity>();
        while (_stmt.step()) {
          final TapDBQueueEntity _item;
          final long _tmpRowId;
          _tmpRowId = _stmt.getLong(_columnIndexOfRowId);
          final String _tmpMiniAppId;
          if (_stmt.isNull(_columnIndexOfMiniAppId)) {
            _tmpMiniAppId = null;
          } else {
            _tmpMiniAppId = _stmt.getText(_columnIndexOfMiniAppId);
          }
          final String _tmpContextId;
          if (_stmt.isNull(_columnIndexOfContextId)) {
            _tmpContextId = null;
          } else {
            _tmpContextId = _stmt.getText(_columnIndexOfContextId);
          }
          final String _tmpRegion;
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null;
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion);
          }
          final String _tmpPayload;
          if (_stmt.isNull(_columnIndexOfPayload)) {
            _tmpPayload = null;
          } else {
            _tmpPayload = _stmt.getText(_columnIndexOfPayload);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item = new TapDBQueueEntity(_tmpRowId,_tmpMiniAppId,_tmpContextId,_tmpRegion,_tmpPayload,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Reads only rowId, in the same order as head, so on an unchanged table these are the ids of the
   * events head(limit) returns. The single column is read by position 0.
   */
  @Override
  public Object oldestIds(final int limit, final Continuation $completion) {
    final String _sql = "SELECT rowId FROM tapdb_pending_events ORDER BY rowId ASC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getLong(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Filters the given ids down to those still stored, in ascending order whatever the input order.
   * For [9, 3, 3, 12] with row 12 already deleted, the SQL becomes IN (?,?,?,?) and the result is
   * [3, 9], with each matching row appearing once.
   */
  @Override
  public Object existingIds(final List<Long> rowIds,
      final Continuation<? super List<Long>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT rowId FROM tapdb_pending_events WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    // One placeholder is added per entry, duplicates and nulls included. The count is fixed now,
    // but the values are bound later inside the block, so the list must keep its size until then.
    // An empty list gives IN (), which SQLite allows and which matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY rowId ASC");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        for (Long _item_ : rowIds) {
          // A null id is bound as NULL, which no IN test matches.
          if (_item_ == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, (long) (_item_));
          }
          _argIndex++;
        }
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item_1;
          if (_stmt.isNull(0)) {
            _item_1 = null;
          } else {
            _item_1 = _stmt.getLong(0);
          }
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes every listed row in one statement inside a transaction; ids no longer stored are
   * ignored, and an empty list deletes nothing. Passing the ids read from head or oldestIds
   * removes exactly that batch.
   */
  @Override
  public Object delete(final List<Long> rowIds, final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM tapdb_pending_events WHERE rowId IN (");
    final int _inputSize = rowIds.size();
    // Same rule as in existingIds: one ? per entry, so the list must not change size before
    // binding.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        for (Long _item : rowIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, (long) (_item));
          }
          _argIndex++;
        }
        // A DELETE returns no rows, so one step runs it completely.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Removes the row with this id if present; a missing id is not an error.
   */
  @Override
  public Object delete(final long rowId, final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM tapdb_pending_events WHERE rowId = ?";
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rowId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Replaces only the payload of one event, keeping its rowId and so its place in the queue.
   * Nothing changes if the id is absent, and a null payload is stored as NULL.
   */
  @Override
  public Object updatePayload(final long rowId, final String payload,
      final Continuation $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "UPDATE tapdb_pending_events SET payload = ? WHERE rowId = ?";
      final SQLiteStatement _stmt = ((SQLiteConnection) _connection).prepare(_sql);
      try {
        int _argIndex = 1;
        if (payload == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, payload);
        }
        // Indexes follow the order of ? in the SQL: payload is 1 and the WHERE rowId is 2.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, rowId);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Empty because every column maps directly to text or a long, so no type converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
