/*
 * Bulk-deletes one child's rows from each of nine parent-side tables, one query per table. The
 * methods share no transaction and no order, so a caller purging a child calls each in turn and
 * decides the sequence.
 */
package com.fenletec.parent.data

import androidx.room.Dao
import androidx.room.Query

/** Bulk deletes of all rows belonging to one child. */
@Dao
interface PurgeDao {
    /**
     * Each method returns the number of rows it deleted, which is zero when the child has none in
     * that table.
     */
    @Query("DELETE FROM roster WHERE childId = :childId") fun roster(childId: String): Int
    @Query("DELETE FROM pending_ops WHERE childId = :childId") fun pendingOps(childId: String): Int
    @Query("DELETE FROM locations WHERE childId = :childId") fun locations(childId: String): Int
    @Query("DELETE FROM call_log WHERE childId = :childId") fun callLog(childId: String): Int
    @Query("DELETE FROM requests WHERE childId = :childId") fun requests(childId: String): Int
    @Query("DELETE FROM app_requests WHERE childId = :childId") fun appRequests(childId: String): Int
    @Query("DELETE FROM app_inventory WHERE childId = :childId") fun appInventory(childId: String): Int
    @Query("DELETE FROM alerts WHERE childId = :childId") fun alerts(childId: String): Int
    @Query("DELETE FROM web_history WHERE childId = :childId") fun webHistory(childId: String): Int
}
