package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AlertDao {
    @Insert
    fun insert(alert: ParentAlert): Long

    @Query("UPDATE alerts SET seen = 1 WHERE childId = :childId AND seen = 0")
    fun markAllSeen(childId: String)

    @Query("UPDATE alerts SET verdict = :verdict, verdictAt = :at WHERE id = :id")
    fun setVerdict(id: Long, verdict: String, at: Long)

    /** Deletes [childId]'s alerts judged [verdict] before [before]; returns the count. */
    @Query("DELETE FROM alerts WHERE childId = :childId AND verdict = :verdict AND verdictAt > 0 AND verdictAt < :before")
    fun pruneJudged(childId: String, before: Long, verdict: String): Int

    /** Newest first. */
    @Query("SELECT * FROM alerts WHERE childId = :childId ORDER BY timestamp DESC")
    fun all(childId: String): LiveData<List<ParentAlert>>

    @Query("SELECT COUNT(*) FROM alerts WHERE seen = 0")
    fun unseenCount(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM alerts WHERE seen = 0")
    fun unseenCountNow(): Int

    @Query("SELECT COUNT(*) FROM alerts WHERE childId = :childId AND seen = 0")
    fun unseenCountFor(childId: String): Int
}
