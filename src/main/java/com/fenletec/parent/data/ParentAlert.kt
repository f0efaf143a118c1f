package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A message the child's screening flagged, stored in the `alerts` table. The defaults are the
 * values MIGRATION_6_7 and MIGRATION_11_12 give rows that predate those columns.
 */
@Entity(tableName = "alerts", indices = [Index("childId")])
data class ParentAlert(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: String,
    val category: String,
    val score: Float,
    val threadKey: String,
    val number: String,
    val timestamp: Long,
    val messagesJson: String,
    val seen: Boolean = false,
    val severity: Int = 0,
    val critical: Boolean = false,
    val categoriesJson: String = "[]",
    val direction: String = "",
    val policyVersion: String = "",
    val modelVersion: String = "",
    val sensitivity: String = "",
    /** The parent's verdict, empty until one is given; [verdictAt] is 0 until then. */
    val verdict: String = "",
    val verdictAt: Long = 0,
)
