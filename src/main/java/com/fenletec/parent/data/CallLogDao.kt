package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CallLogDao {
    /** Insert-or-ignore: a re-sent call (same child, number and time) is the same row. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(entries: List<ParentCallLog>)

    /** Newest first. */
    @Query("SELECT * FROM call_log WHERE childId = :childId ORDER BY timestamp DESC")
    fun all(childId: String): LiveData<List<ParentCallLog>>
}
