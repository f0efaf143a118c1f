package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WebHistoryDao {
    /** Insert-or-ignore by [seq]: a re-uploaded bucket is the same row, not a duplicate. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(entries: List<ParentWebHistory>)

    /** One row per [site], most-recently-active first, summed over the child's raw
     *  rows. Only rows with lastSeen at or after [sinceMs] (epoch millis) count. */
    @Query(
        "SELECT site, SUM(count) AS count, SUM(blockedCount) AS blockedCount, MAX(lastSeen) AS lastSeen " +
            "FROM web_history WHERE childId = :childId AND lastSeen >= :sinceMs " +
            "GROUP BY site ORDER BY lastSeen DESC"
    )
    fun sites(childId: String, sinceMs: Long): LiveData<List<WebHistorySite>>

    /**
     * Only rows strictly older than before are removed; a row with lastSeen equal to before stays,
     * matching the >= test in sites.
     */
    @Query("DELETE FROM web_history WHERE childId = :childId AND lastSeen < :before")
    fun pruneOlderThan(childId: String, before: Long)

    /**
     * An empty sites list matches nothing, so no rows are deleted.
     */
    @Query("DELETE FROM web_history WHERE childId = :childId AND site IN (:sites)")
    fun deleteSites(childId: String, sites: List<String>)
}
