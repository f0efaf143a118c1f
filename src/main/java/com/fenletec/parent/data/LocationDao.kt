package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationDao {
    @Insert
    fun insert(location: ParentLocation)

    /** Keeps the child's [keep] newest rows (see [ParentDatabase.LOCATION_KEEP]) and drops the rest. */
    @Query(
        "DELETE FROM locations WHERE childId = :childId AND id NOT IN (SELECT id FROM locations " +
            "WHERE childId = :childId ORDER BY timestamp DESC, id DESC LIMIT :keep)"
    )
    fun trim(childId: String, keep: Int)

    /** The newest row, or null when the child has sent none. */
    @Query("SELECT * FROM locations WHERE childId = :childId ORDER BY timestamp DESC, id DESC LIMIT 1")
    fun latest(childId: String): LiveData<ParentLocation?>
}
