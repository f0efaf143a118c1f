package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One call from the child's call log, stored in the `call_log` table. The unique
 * (childId, number, timestamp) index makes a re-sent call the same row.
 */
@Entity(tableName = "call_log", indices = [Index("childId", "number", "timestamp", unique = true)])
data class ParentCallLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: String,
    val number: String,
    val phoneKey: String,
    val type: String,
    val durationSec: Long,
    val timestamp: Long,
)
