package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The contact requests awaiting the parent ([ParentDatabase.requestDao]). */
@Dao
interface ParentDao {
    /** A request for a number already held for the child replaces the held row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(request: ParentRequest)

    /** Newest first. [state] is one of the ParentRequest.STATE_* constants. */
    @Query("SELECT * FROM requests WHERE childId = :childId AND state = :state ORDER BY timestamp DESC")
    fun withState(childId: String, state: String): LiveData<List<ParentRequest>>

    @Query("SELECT * FROM requests WHERE childId = :childId AND state = :state ORDER BY timestamp DESC")
    fun withStateNow(childId: String, state: String): List<ParentRequest>

    /** The child's pending requests, read on the calling thread. */
    fun pendingNow(childId: String): List<ParentRequest> =
        withStateNow(childId, ParentRequest.STATE_PENDING)

    @Query("UPDATE requests SET state = :state WHERE childId = :childId AND phoneKey = :phoneKey")
    fun setState(childId: String, phoneKey: String, state: String)
}
