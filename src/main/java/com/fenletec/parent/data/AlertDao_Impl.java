/*
 * Stores and reads parent alerts in the SQLite table alerts through the Room library, covering
 * insertion, per-child updates, pruning and counts. Each write runs inside its own database
 * transaction, which commits only if the statement succeeds. The fixed update and delete
 * statements are compiled once in the constructor and borrowed and returned on every call. Reads
 * come in two forms: LiveData queries that re-run whenever the alerts table changes, and blocking
 * queries that return a number at once. Each call checks that it is not made from inside a
 * suspending transaction.
 */
package com.fenletec.parent.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every member goes through the one RoomDatabase passed to the constructor; the statement fields
 * below are bound to that database and cannot be reused with another.
 */
public final class AlertDao_Impl implements AlertDao {
  private final RoomDatabase db;

  /**
   * Maps each ParentAlert getter to one numbered placeholder in the insert, so column order in the
   * SQL and bind order must stay in step.
   */
  private final EntityInsertionAdapter<ParentAlert> insertionAdapterOfParentAlert;

  /**
   * SharedSQLiteStatement keeps one compiled statement for reuse, so every acquire must be matched
   * by a release or later callers get a fresh, uncached statement.
   */
  private final SharedSQLiteStatement markAllSeenStatement;

  private final SharedSQLiteStatement setVerdictStatement;

  private final SharedSQLiteStatement pruneJudgedStatement;

  public AlertDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfParentAlert = new EntityInsertionAdapter<ParentAlert>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an alert built with id 0 is inserted without
        // an explicit key, while any other id is written as given; OR ABORT makes a clash on a
        // unique key fail the insert and throw.
        return "INSERT OR ABORT INTO `alerts` (`id`,`childId`,`category`,`score`,`threadKey`,`number`,`timestamp`,`messagesJson`,`seen`,`severity`,`critical`,`categoriesJson`,`direction`,`policyVersion`,`modelVersion`,`sensitivity`,`verdict`,`verdictAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ParentAlert value) {
        // Placeholders run 1 to 18 in the column order above; for example, placeholder 17 is
        // verdict and 18 is verdictAt.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getChildId());
        stmt.bindString(3, value.getCategory());
        stmt.bindDouble(4, value.getScore());
        stmt.bindString(5, value.getThreadKey());
        stmt.bindString(6, value.getNumber());
        stmt.bindLong(7, value.getTimestamp());
        stmt.bindString(8, value.getMessagesJson());
        // Booleans are stored as 1 or 0, and the reads below turn any nonzero value back into
        // true.
        final int _tmp = value.getSeen() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.getSeverity());
        final int _tmp_1 = value.getCritical() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindString(12, value.getCategoriesJson());
        stmt.bindString(13, value.getDirection());
        stmt.bindString(14, value.getPolicyVersion());
        stmt.bindString(15, value.getModelVersion());
        stmt.bindString(16, value.getSensitivity());
        stmt.bindString(17, value.getVerdict());
        stmt.bindLong(18, value.getVerdictAt());
      }
    };
    this.markAllSeenStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alerts SET seen = 1 WHERE childId = ? AND seen = 0";
        return _query;
      }
    };
    this.setVerdictStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE alerts SET verdict = ?, verdictAt = ? WHERE id = ?";
        return _query;
      }
    };
    this.pruneJudgedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM alerts WHERE childId = ? AND verdict = ? AND verdictAt > 0 AND verdictAt < ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that SQLite assigns to the new row. If the insert throws,
   * setTransactionSuccessful is skipped, so endTransaction rolls the insert back and the exception
   * reaches the caller.
   */
  @Override
  public long insert(final ParentAlert alert) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      final long _result = this.insertionAdapterOfParentAlert.insertAndReturnId(alert);
      this.db.setTransactionSuccessful();
      return _result;
    } finally {
      this.db.endTransaction();
    }
  }

  /**
   * Only rows for this child that are still unseen are touched, so calling this twice in a row
   * changes nothing the second time, and an unknown childId updates no rows and raises no error.
   */
  @Override
  public void markAllSeen(final String childId) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.markAllSeenStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, childId);
    try {
      this.db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.db.setTransactionSuccessful();
      } finally {
        this.db.endTransaction();
      }
    } finally {
      // Release sits in an outer finally so the shared statement is returned even when the update
      // or the transaction throws.
      this.markAllSeenStatement.release(_stmt);
    }
  }

  /**
   * Binding order follows the SQL placeholders (verdict, verdictAt, id), not the parameter order.
   * An id that matches no row updates nothing and reports nothing.
   */
  @Override
  public void setVerdict(final long id, final String verdict, final long at) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.setVerdictStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, verdict);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, at);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    try {
      this.db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.db.setTransactionSuccessful();
      } finally {
        this.db.endTransaction();
      }
    } finally {
      this.setVerdictStatement.release(_stmt);
    }
  }

  /**
   * The parameters arrive as (childId, before, verdict) but are bound as (childId, verdict,
   * before) to match the placeholders. With before = 1000, rows for that child with the given
   * verdict and verdictAt from 1 to 999 are deleted; rows with verdictAt 0 are kept. Returns the
   * number of rows deleted.
   */
  @Override
  public int pruneJudged(final String childId, final long before, final String verdict) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.pruneJudgedStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, childId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, verdict);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, before);
    try {
      this.db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        this.db.setTransactionSuccessful();
        return _result;
      } finally {
        this.db.endTransaction();
      }
    } finally {
      this.pruneJudgedStatement.release(_stmt);
    }
  }

  /**
   * The returned LiveData re-runs the query whenever the alerts table is invalidated and emits the
   * child's alerts newest first by timestamp.
   */
  @Override
  public LiveData<List<ParentAlert>> all(final String childId) {
    final String _sql = "SELECT * FROM alerts WHERE childId = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, childId);
    return this.db.getInvalidationTracker().createLiveData(new String[]{"alerts"}, false, new Callable<List<ParentAlert>>() {
      @Override
      public List<ParentAlert> call() throws Exception {
        // Each run gets a new cursor from the same bound query, so a re-run after a table change
        // reads current data with the original childId.
        final Cursor _cursor = DBUtil.query(AlertDao_Impl.this.db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A missing column throws before
          // any rows are read, so the list is never filled in part.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "childId");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfThreadKey = CursorUtil.getColumnIndexOrThrow(_cursor, "threadKey");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMessagesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "messagesJson");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
          final int _cursorIndexOfCritical = CursorUtil.getColumnIndexOrThrow(_cursor, "critical");
          final int _cursorIndexOfCategoriesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesJson");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
          final int _cursorIndexOfPolicyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "policyVersion");
          final int _cursorIndexOfModelVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "modelVersion");
          final int _cursorIndexOfSensitivity = CursorUtil.getColumnIndexOrThrow(_cursor, "sensitivity");
          final int _cursorIndexOfVerdict = CursorUtil.getColumnIndexOrThrow(_cursor, "verdict");
          final int _cursorIndexOfVerdictAt = CursorUtil.getColumnIndexOrThrow(_cursor, "verdictAt");
          // The list is sized from the row count; an empty result gives an empty list, not null.
          final List<ParentAlert> _result = new ArrayList<ParentAlert>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParentAlert _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpChildId;
            _tmpChildId = _cursor.getString(_cursorIndexOfChildId);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final float _tmpScore;
            _tmpScore = _cursor.getFloat(_cursorIndexOfScore);
            final String _tmpThreadKey;
            _tmpThreadKey = _cursor.getString(_cursorIndexOfThreadKey);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpMessagesJson;
            _tmpMessagesJson = _cursor.getString(_cursorIndexOfMessagesJson);
            final boolean _tmpSeen;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSeen);
            _tmpSeen = _tmp != 0;
            final int _tmpSeverity;
            _tmpSeverity = _cursor.getInt(_cursorIndexOfSeverity);
            final boolean _tmpCritical;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCritical);
            _tmpCritical = _tmp_1 != 0;
            final String _tmpCategoriesJson;
            _tmpCategoriesJson = _cursor.getString(_cursorIndexOfCategoriesJson);
            final String _tmpDirection;
            _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
            final String _tmpPolicyVersion;
            _tmpPolicyVersion = _cursor.getString(_cursorIndexOfPolicyVersion);
            final String _tmpModelVersion;
            _tmpModelVersion = _cursor.getString(_cursorIndexOfModelVersion);
            final String _tmpSensitivity;
            _tmpSensitivity = _cursor.getString(_cursorIndexOfSensitivity);
            final String _tmpVerdict;
            _tmpVerdict = _cursor.getString(_cursorIndexOfVerdict);
            final long _tmpVerdictAt;
            _tmpVerdictAt = _cursor.getLong(_cursorIndexOfVerdictAt);
            // Constructor arguments follow the same order as the insert columns; adding a column
            // means updating the insert, the bind step and this call together.
            _item = new ParentAlert(_tmpId,_tmpChildId,_tmpCategory,_tmpScore,_tmpThreadKey,_tmpNumber,_tmpTimestamp,_tmpMessagesJson,_tmpSeen,_tmpSeverity,_tmpCritical,_tmpCategoriesJson,_tmpDirection,_tmpPolicyVersion,_tmpModelVersion,_tmpSensitivity,_tmpVerdict,_tmpVerdictAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object outlives any single run because every re-run uses it, so it is returned
      // to Room's pool only when this callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts unseen alerts across all children, unlike unseenCountFor. The result is null if the
   * cursor has no row or a null value, although COUNT(*) yields one non-null row.
   */
  @Override
  public LiveData<Integer> unseenCount() {
    final String _sql = "SELECT COUNT(*) FROM alerts WHERE seen = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.db.getInvalidationTracker().createLiveData(new String[]{"alerts"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(AlertDao_Impl.this.db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking form of unseenCount for callers that need the value at once; it falls back to 0
   * instead of null when no row comes back.
   */
  @Override
  public int unseenCountNow() {
    final String _sql = "SELECT COUNT(*) FROM alerts WHERE seen = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are released in finally, since this query is used
      // only once, unlike the LiveData queries above.
      _statement.release();
    }
  }

  /**
   * Same blocking count as unseenCountNow, but only for alerts of the given child; an unknown
   * childId gives 0.
   */
  @Override
  public int unseenCountFor(final String childId) {
    final String _sql = "SELECT COUNT(*) FROM alerts WHERE childId = ? AND seen = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, childId);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a primitive, String or boolean type that
   * needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
