/*
 * Stores and reads each child's roster rows and a queue of pending edit operations. Roster rows
 * are keyed by child id, phoneKey and a kind string ('approved' appears in one query). Two
 * insertion adapters write with INSERT OR REPLACE. Four shared statements update or delete rows.
 * byKind returns LiveData that re-queries whenever the roster table changes, while find and ops
 * read synchronously on the calling thread. Every write runs in its own transaction, and
 * replaceKind wraps the interface's default body in a single one. A roster row's pending flag is
 * kept as 1 or 0; putOp queues an edit, and clearOp drops every queued edit for a phoneKey once it
 * is no longer needed.
 */
package com.fenletec.parent.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RosterDao_Impl implements RosterDao {
  private final RoomDatabase __db;

  // Writes ParentRosterEntry rows; shared by insert and insertAll, so both follow the same id and
  // replace rules.
  private final EntityInsertionAdapter<ParentRosterEntry> __insertionAdapterOfRosterEntry;

  // Writes ParentPendingOp rows into pending_ops for putOp.
  private final EntityInsertionAdapter<ParentPendingOp> __insertionAdapterOfPendingOp;

  // Update and delete statements compiled on first acquire and reused; each method acquires one
  // and releases it in a finally.
  private final SharedSQLiteStatement __preparedStmtOfSetPending;

  private final SharedSQLiteStatement __preparedStmtOfSetNamePending;

  private final SharedSQLiteStatement __preparedStmtOfClearKind;

  private final SharedSQLiteStatement __preparedStmtOfClearOp;

  public RosterDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRosterEntry = new EntityInsertionAdapter<ParentRosterEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry built with id 0 gets its key from
        // SQLite, while a non-zero id targets that row; OR REPLACE swaps out any existing row the
        // insert would clash with on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `roster` (`id`,`childId`,`name`,`number`,`phoneKey`,`kind`,`pending`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ParentRosterEntry entity) {
        // Placeholder order must match the column list: id, childId, name, number, phoneKey, kind,
        // pending.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getChildId());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getNumber());
        statement.bindString(5, entity.getPhoneKey());
        statement.bindString(6, entity.getKind());
        // The boolean is stored as 1 or 0; byKind and find turn it back with != 0, so any non-zero
        // value reads as true.
        final int _tmp = entity.getPending() ? 1 : 0;
        statement.bindLong(7, _tmp);
      }
    };
    this.__insertionAdapterOfPendingOp = new EntityInsertionAdapter<ParentPendingOp>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // No id column here, so a queued op clashing with an existing row on a unique key replaces
        // it rather than adding a second row.
        return "INSERT OR REPLACE INTO `pending_ops` (`childId`,`phoneKey`,`op`,`name`,`number`,`createdAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ParentPendingOp entity) {
        statement.bindString(1, entity.getChildId());
        statement.bindString(2, entity.getPhoneKey());
        statement.bindString(3, entity.getOp());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getNumber());
        // createdAt is stored as a long and is the sort key ops uses to replay edits oldest first.
        statement.bindLong(6, entity.getCreatedAt());
      }
    };
    this.__preparedStmtOfSetPending = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bound in the order pending, childId, phoneKey, kind; only rows matching all three
        // strings change.
        final String _query = "UPDATE roster SET pending = ? WHERE childId = ? AND phoneKey = ? AND kind = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNamePending = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the approved row is renamed; a blocked row with the same phoneKey is left untouched.
        final String _query = "UPDATE roster SET name = ?, pending = 1 WHERE childId = ? AND phoneKey = ? AND kind = 'approved'";
        return _query;
      }
    };
    this.__preparedStmtOfClearKind = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every roster row of one kind for the child; rows of other kinds and other
        // children stay.
        final String _query = "DELETE FROM roster WHERE childId = ? AND kind = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearOp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every queued op for that phone key, whatever its op value.
        final String _query = "DELETE FROM pending_ops WHERE childId = ? AND phoneKey = ?";
        return _query;
      }
    };
  }

  // The whole list is inserted inside one transaction, so an exception partway rolls back all
  // earlier rows of the call; an empty list commits with nothing written.
  @Override
  public void insertAll(@NonNull final List<ParentRosterEntry> entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRosterEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-row form of insertAll, with the same nullif id handling and replace-on-conflict.
  @Override
  public void insert(@NonNull final ParentRosterEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRosterEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Queues one edit; with OR REPLACE a clashing op overwrites the older one instead of failing.
  @Override
  public void putOp(@NonNull final ParentPendingOp op) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPendingOp.insert(op);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default replaceKind body between beginTransaction and endTransaction, so
  // everything that body does commits together or rolls back if it throws. Unlike the other writes
  // it does not call assertNotSuspendingTransaction first.
  @Override
  public void replaceKind(@NonNull final String childId, @NonNull final String kind,
      @NonNull final List<ParentRosterEntry> entries) {
    __db.beginTransaction();
    try {
      RosterDao.DefaultImpls.replaceKind(RosterDao_Impl.this, childId, kind, entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets or clears the flag on matching rows; the affected count is discarded, so a key that
  // matches nothing is a silent no-op.
  @Override
  public void setPending(@NonNull final String childId, @NonNull final String phoneKey,
      @NonNull final String kind, final boolean pending) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPending.acquire();
    int _argIndex = 1;
    // true binds 1 and false binds 0, matching how the insertion adapter stores the flag.
    final int _tmp = pending ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindString(_argIndex, childId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, phoneKey);
    _argIndex = 4;
    _stmt.bindString(_argIndex, kind);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetPending.release(_stmt);
    }
  }

  // Renames the row and forces pending to 1 in one statement. The name binds first because it is
  // the first placeholder in the query. No match changes nothing and reports nothing.
  @Override
  public void setNamePending(@NonNull final String childId, @NonNull final String phoneKey,
      @NonNull final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetNamePending.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, name);
    _argIndex = 2;
    _stmt.bindString(_argIndex, childId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, phoneKey);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetNamePending.release(_stmt);
    }
  }

  // Deletes inside its own transaction; the row count is not returned.
  @Override
  public void clearKind(@NonNull final String childId, @NonNull final String kind) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearKind.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, kind);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearKind.release(_stmt);
    }
  }

  // Drops the queued edits for one phone key, in its own transaction; nothing happens if none are
  // queued.
  @Override
  public void clearOp(@NonNull final String childId, @NonNull final String phoneKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOp.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, phoneKey);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearOp.release(_stmt);
    }
  }

  // Returns LiveData rather than a list: the callable below runs when the data is observed and
  // again after each write that touches the roster table. Each run rebuilds the whole list.
  @Override
  @NonNull
  public LiveData<List<ParentRosterEntry>> byKind(@NonNull final String childId,
      @NonNull final String kind) {
    // Rows sort by name, as RosterDao declares.
    final String _sql = "SELECT * FROM roster WHERE childId = ? AND kind = ? ORDER BY name";
    // Two placeholders, childId then kind; the same RoomSQLiteQuery is bound once here and re-run
    // on every refresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1; 
    _statement.bindString(_argIndex, childId);
    _argIndex = 2;
    _statement.bindString(_argIndex, kind);
    // The table array lists what invalidates this LiveData; false means each refresh query runs
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"roster"}, false, new Callable<List<ParentRosterEntry>>() {
      @Override
      @Nullable
      public List<ParentRosterEntry> call() throws Exception {
        // Re-runs the bound query each time; the cursor is closed in the finally, but the
        // statement is kept for the next refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run; a missing column throws instead of
          // reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "childId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfPhoneKey = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneKey");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          // Capacity comes from the row count; an empty result yields an empty list, never null.
          final List<ParentRosterEntry> _result = new ArrayList<ParentRosterEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ParentRosterEntry _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpChildId;
            _tmpChildId = _cursor.getString(_cursorIndexOfChildId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmpPhoneKey;
            _tmpPhoneKey = _cursor.getString(_cursorIndexOfPhoneKey);
            final String _tmpKind;
            _tmpKind = _cursor.getString(_cursorIndexOfKind);
            final boolean _tmpPending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp != 0;
            _item = new ParentRosterEntry(_tmpId,_tmpChildId,_tmpName,_tmpNumber,_tmpPhoneKey,_tmpKind,_tmpPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the callable is garbage collected, because every refresh
        // reuses it.
        _statement.release();
      }
    });
  }

  // Runs synchronously on the caller's thread. Returns null when no row matches; if several match,
  // LIMIT 1 returns just one, with no ORDER BY choosing which.
  @Override
  @Nullable
  public ParentRosterEntry find(@NonNull final String childId, @NonNull final String phoneKey,
      @NonNull final String kind) {
    final String _sql = "SELECT * FROM roster WHERE childId = ? AND phoneKey = ? AND kind = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1; 
    _statement.bindString(_argIndex, childId);
    _argIndex = 2;
    _statement.bindString(_argIndex, phoneKey);
    _argIndex = 3;
    _statement.bindString(_argIndex, kind);
    // Checked after binding but before the query runs, so a call inside a suspending transaction
    // fails before touching the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "childId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfPhoneKey = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneKey");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
      final ParentRosterEntry _result;
      // moveToFirst is false on an empty cursor, which is the only path to a null result.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpChildId;
        _tmpChildId = _cursor.getString(_cursorIndexOfChildId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpPhoneKey;
        _tmpPhoneKey = _cursor.getString(_cursorIndexOfPhoneKey);
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        final boolean _tmpPending;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPending);
        _tmpPending = _tmp != 0;
        _result = new ParentRosterEntry(_tmpId,_tmpChildId,_tmpName,_tmpNumber,_tmpPhoneKey,_tmpKind,_tmpPending);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike byKind, the statement is single-use here, so it is released together with the
      // cursor.
      _statement.release();
    }
  }

  // Synchronous read of the child's whole queue; returns an empty list when nothing is queued.
  @Override
  @NonNull
  public List<ParentPendingOp> ops(@NonNull final String childId) {
    // Oldest op first, so a replay sends edits in the order the parent made them.
    final String _sql = "SELECT * FROM pending_ops WHERE childId = ? ORDER BY createdAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1; 
    _statement.bindString(_argIndex, childId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "childId");
      final int _cursorIndexOfPhoneKey = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneKey");
      final int _cursorIndexOfOp = CursorUtil.getColumnIndexOrThrow(_cursor, "op");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      // Each row becomes one ParentPendingOp with createdAt read back as a long.
      final List<ParentPendingOp> _result = new ArrayList<ParentPendingOp>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ParentPendingOp _item;
        final String _tmpChildId;
        _tmpChildId = _cursor.getString(_cursorIndexOfChildId);
        final String _tmpPhoneKey;
        _tmpPhoneKey = _cursor.getString(_cursorIndexOfPhoneKey);
        final String _tmpOp;
        _tmpOp = _cursor.getString(_cursorIndexOfOp);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item = new ParentPendingOp(_tmpChildId,_tmpPhoneKey,_tmpOp,_tmpName,_tmpNumber,_tmpCreatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column here maps to a string, long or boolean, so no custom type converter
  // is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
