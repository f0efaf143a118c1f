package com.fenletec.parent.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface AppEntryDao {
    /** The child's apps by label. */
    @Query("SELECT * FROM app_inventory WHERE childId = :childId ORDER BY label COLLATE NOCASE")
    fun all(childId: String): LiveData<List<ParentAppEntry>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entries: List<ParentAppEntry>)

    @Query("DELETE FROM app_inventory WHERE childId = :childId")
    fun clear(childId: String)

    /** Replace the child's whole inventory: apps missing from [entries] go. */
    @Transaction
    fun replaceFor(childId: String, entries: List<ParentAppEntry>) {
        clear(childId)
        insertAll(entries)
    }
}
