package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A last-known location received from a child, stored in the `locations` table.
 */
@Entity(tableName = "locations", indices = [Index("childId")])
data class ParentLocation(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** The child this location came from. */
    val childId: String,
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float,
    val fixedAt: Long,
    val status: String,
    val timestamp: Long,
)
