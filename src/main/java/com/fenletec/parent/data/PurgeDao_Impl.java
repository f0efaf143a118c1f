/*
 * Deletes every row that belongs to one child id from each of nine tables, one public method per
 * table, each returning how many rows it removed. The constructor builds one SharedSQLiteStatement
 * per table, holding a fixed DELETE with the child id as its only parameter. Every delete method
 * follows the same path: acquire its statement, bind the child id, run it in its own transaction,
 * then release the statement. No table is deleted from automatically with another. A caller
 * wanting one child purged everywhere calls each method, and only an enclosing transaction of its
 * own would make those deletes commit or roll back together.
 */
package com.fenletec.parent.data;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurgeDao_Impl implements PurgeDao {
  // Database every statement is compiled against and every transaction is opened on; all nine
  // delete methods share it.
  private final RoomDatabase __db;

  // Each statement field is built once in the constructor and reused across calls; acquire hands
  // back a compiled statement and release returns it, so every acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfRequests;

  private final SharedSQLiteStatement __preparedStmtOfRoster;

  private final SharedSQLiteStatement __preparedStmtOfPendingOps;

  private final SharedSQLiteStatement __preparedStmtOfAlerts;

  private final SharedSQLiteStatement __preparedStmtOfCallLog;

  private final SharedSQLiteStatement __preparedStmtOfWebHistory;

  private final SharedSQLiteStatement __preparedStmtOfLocations;

  private final SharedSQLiteStatement __preparedStmtOfAppRequests;

  private final SharedSQLiteStatement __preparedStmtOfAppInventory;

  // Only the query text is supplied here; a statement is compiled from createQuery when it is
  // first acquired, not at construction.
  public PurgeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfRequests = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM requests WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRoster = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM roster WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPendingOps = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pending_ops WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAlerts = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM alerts WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCallLog = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM call_log WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfWebHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM web_history WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfLocations = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM locations WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAppRequests = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM app_requests WHERE childId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAppInventory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM app_inventory WHERE childId = ?";
        return _query;
      }
    };
  }

  // Returns the number of requests rows deleted for the child: three rows with childId "c1" give
  // 3, and an id with no rows gives 0 rather than an error.
  @Override
  public int requests(@NonNull final String childId) {
    // Fails fast if called from inside a suspending transaction, where this blocking call would
    // run on the wrong thread.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRequests.acquire();
    int _argIndex = 1; 
    // The child id is the only placeholder, at index 1; binding happens before the try, so the
    // outer finally releases the statement even if a later step throws.
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        // Without marking success, endTransaction rolls the delete back and the returned count
        // would describe rows that still exist.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Runs whether the delete succeeded or threw, so a failure never leaves the transaction
        // open on this database.
        __db.endTransaction();
      }
    } finally {
      // Returning the statement to its SharedSQLiteStatement lets the next call reuse the compiled
      // copy instead of compiling again.
      __preparedStmtOfRequests.release(_stmt);
    }
  }

  // Same acquire, bind, transaction and release steps as requests, against the roster table;
  // returns the rows removed.
  @Override
  public int roster(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRoster.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRoster.release(_stmt);
    }
  }

  // Clears the child's pending_ops rows, the queue RosterDao_Impl.putOp fills and ops replays;
  // returns rows removed.
  @Override
  public int pendingOps(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPendingOps.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfPendingOps.release(_stmt);
    }
  }

  // Same steps against the alerts table; 0 when the child has none.
  @Override
  public int alerts(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAlerts.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfAlerts.release(_stmt);
    }
  }

  // Same steps against call_log; returns rows removed.
  @Override
  public int callLog(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCallLog.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCallLog.release(_stmt);
    }
  }

  // Same steps against web_history; returns rows removed.
  @Override
  public int webHistory(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfWebHistory.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfWebHistory.release(_stmt);
    }
  }

  // Same steps against locations; returns rows removed.
  @Override
  public int locations(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfLocations.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfLocations.release(_stmt);
    }
  }

  // Same steps against app_requests; returns rows removed.
  @Override
  public int appRequests(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAppRequests.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfAppRequests.release(_stmt);
    }
  }

  // Same steps against app_inventory; returns rows removed.
  @Override
  public int appInventory(@NonNull final String childId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAppInventory.acquire();
    int _argIndex = 1; 
    _stmt.bindString(_argIndex, childId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfAppInventory.release(_stmt);
    }
  }

  // Empty because every query here binds only a string, so no type converter is involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
