/*
 * Reads and writes the parent's mirror of a child's approved and blocked lists, plus the offline
 * queue of list edits. Rows are marked pending while an edit awaits the child, and replaceKind
 * swaps in a full list.
 */
package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface RosterDao {
    @Query("SELECT * FROM roster WHERE childId = :childId AND kind = :kind ORDER BY name")
    fun byKind(childId: String, kind: String): LiveData<List<ParentRosterEntry>>

    /**
     * The unique (childId, phoneKey, kind) index means at most one row matches; returns null when
     * none does.
     */
    @Query("SELECT * FROM roster WHERE childId = :childId AND phoneKey = :phoneKey AND kind = :kind")
    fun find(childId: String, phoneKey: String, kind: String): ParentRosterEntry?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entry: ParentRosterEntry)

    /**
     * REPLACE on the unique index removes any row with the same (childId, phoneKey, kind) and
     * inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entries: List<ParentRosterEntry>)

    @Query("DELETE FROM roster WHERE childId = :childId AND kind = :kind")
    fun clearKind(childId: String, kind: String)

    @Query("UPDATE roster SET pending = :pending WHERE childId = :childId AND phoneKey = :phoneKey AND kind = :kind")
    fun setPending(childId: String, phoneKey: String, kind: String, pending: Boolean)

    // ---- offline pending-ops -------------------------------------------------

    @Query("SELECT * FROM pending_ops WHERE childId = :childId ORDER BY createdAt")
    fun ops(childId: String): List<ParentPendingOp>

    /** One pending op per number — the latest edit supersedes an earlier one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun putOp(op: ParentPendingOp)

    /**
     * Drops the queued op for that number, whatever its op type.
     */
    @Query("DELETE FROM pending_ops WHERE childId = :childId AND phoneKey = :phoneKey")
    fun clearOp(childId: String, phoneKey: String)

    /**
     * Changes only the approved-kind row; a blocked row with the same phoneKey keeps its name.
     */
    @Query("UPDATE roster SET name = :name, pending = 1 WHERE childId = :childId AND phoneKey = :phoneKey AND kind = 'approved'")
    fun setNamePending(childId: String, phoneKey: String, name: String)

    /** Replace a kind's full list: clears all its rows, then inserts [entries]. */
    @Transaction
    fun replaceKind(childId: String, kind: String, entries: List<ParentRosterEntry>) {
        // Clearing must come first, since clearing after the insert would delete the new rows too.
        clearKind(childId, kind)
        insertAll(entries)
    }
}
