package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AppRequestDao {
    /** A request for a package already held for the child replaces the held row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(requests: List<ParentAppRequest>)

    /** Newest first. */
    @Query("SELECT * FROM app_requests WHERE childId = :childId ORDER BY timestamp DESC")
    fun all(childId: String): LiveData<List<ParentAppRequest>>

    @Query("SELECT COUNT(*) FROM app_requests WHERE childId = :childId")
    fun countFor(childId: String): Int

    /** Removes a request once the parent has approved or denied it. */
    @Query("DELETE FROM app_requests WHERE childId = :childId AND packageName = :packageName")
    fun delete(childId: String, packageName: String)
}
