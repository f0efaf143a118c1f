/*
 * Stores and reads per-child web-history rows in the `web_history` table through a Room database.
 * `insertAll` writes a batch of entities in one transaction. `pruneOlderThan` and `deleteSites`
 * remove one child's rows, either by age or by site name. `sites` returns a LiveData list that
 * groups rows by site and is re-queried whenever `web_history` changes. Each write method first
 * checks that no suspending transaction is active, then runs its statement between
 * `beginTransaction` and `endTransaction`, so a failure leaves nothing half written. The insert
 * adapter and the prune statement are built once per instance and reused on every call.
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
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WebHistoryDao_Impl implements WebHistoryDao {
  // Database that every statement, query and transaction below runs against.
  private final RoomDatabase __db;

  // Compiles the INSERT text from `createQuery` and fills its seven placeholders from one entity
  // through `bind`.
  private final EntityInsertionAdapter<ParentWebHistory> __insertionAdapterOfParentWebHistory;

  // One compiled DELETE that is shared across calls; each call acquires it and must release it
  // when done.
  private final SharedSQLiteStatement __preparedStmtOfPruneOlderThan;

  public WebHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParentWebHistory = new EntityInsertionAdapter<ParentWebHistory>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ParentWebHistory entity) {
        // Bind indexes must follow the column list in `createQuery`: id, childId, seq, site,
        // count, blockedCount, lastSeen.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getChildId());
        statement.bindLong(3, entity.getSeq());
        statement.bindString(4, entity.getSite());
        statement.bindLong(5, entity.getCount());
        statement.bindLong(6, entity.getBlockedCount());
        statement.bindLong(7, entity.getLastSeen());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // `nullif(?, 0)` sends an id of 0 as NULL, so an entity with id 0 does not supply its own
        // id. OR IGNORE skips a row that breaks a constraint instead of failing the whole batch.
        return "INSERT OR IGNORE INTO `web_history` (`id`,`childId`,`seq`,`site`,`count`,`blockedCount`,`lastSeen`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfPruneOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM web_history WHERE childId = ? AND lastSeen < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(@NonNull final List<ParentWebHistory> entries) {
    // Each write method opens with this check, which fails if the call is made inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs each entry in list order. If anything throws before
      // `setTransactionSuccessful`, `endTransaction` rolls back every row of the batch; an empty
      // list commits nothing.
      __insertionAdapterOfParentWebHistory.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void pruneOlderThan(@NonNull final String childId, final long before) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPruneOlderThan.acquire();
    int _argIndex = 1;
    // Index 1 is childId and index 2 is the cutoff, matching the two placeholders in the DELETE.
    _stmt.bindString(_argIndex, childId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, before);
    try {
      __db.beginTransaction();
      try {
        // The comparison is strict: with before = 1000, a row whose lastSeen is 999 is deleted and
        // one at 1000 is kept. Other children's rows are untouched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in `finally` hands the shared statement back even when the delete throws, so the
      // next call can acquire it.
      __preparedStmtOfPruneOlderThan.release(_stmt);
    }
  }

  @Override
  @NonNull
  public LiveData<List<WebHistorySite>> sites(@NonNull final String childId, final long sinceMs) {
    // Merges a child's rows per site. For example, rows for one site with counts 3 and 2,
    // blockedCounts 1 and 0 and lastSeen 100 and 200 become one item (5, 1, 200). The `sinceMs`
    // bound is inclusive, and the newest site comes first.
    final String _sql = "SELECT site, SUM(count) AS count, SUM(blockedCount) AS blockedCount, MAX(lastSeen) AS lastSeen FROM web_history WHERE childId = ? AND lastSeen >= ? GROUP BY site ORDER BY MAX(lastSeen) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, childId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sinceMs);
    // Watches only `web_history`: any write to it, including the inserts and deletes above,
    // re-runs the callable and posts a fresh list. `false` runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"web_history"}, false, new Callable<List<WebHistorySite>>() {
      @Override
      @Nullable
      public List<WebHistorySite> call() throws Exception {
        // Every re-run reuses this same bound `_statement`, so it cannot be released after the
        // first query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<WebHistorySite> _result = new ArrayList<WebHistorySite>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WebHistorySite _item;
            final String _tmpSite;
            // A NULL site is passed on as null rather than read with `getString`.
            if (_cursor.isNull(0)) {
              _tmpSite = null;
            } else {
              _tmpSite = _cursor.getString(0);
            }
            final int _tmpCount;
            _tmpCount = _cursor.getInt(1);
            final int _tmpBlockedCount;
            _tmpBlockedCount = _cursor.getInt(2);
            final long _tmpLastSeen;
            _tmpLastSeen = _cursor.getLong(3);
            _item = new WebHistorySite(_tmpSite,_tmpCount,_tmpBlockedCount,_tmpLastSeen);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query is returned to its pool only when this callable is garbage-collected,
        // since it is needed for as long as the LiveData can re-query.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteSites(@NonNull final String childId, @NonNull final List<String> sites) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the IN list needs one placeholder per site. For
    // example, two sites give "... AND site IN (?,?)", with childId bound at 1 and the sites at 2
    // and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM web_history WHERE childId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND site IN (");
    final int _inputSize = sites.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call and not shared, since the SQL text changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindString(_argIndex, childId);
    _argIndex = 2;
    // Binds sites in list order starting at index 2, right after childId.
    for (String _item : sites) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // None of these queries needs a type converter, so the list is empty.
    return Collections.emptyList();
  }
}
