package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One web-access bucket from a child's device, pruned by
 * [com.fenletec.parent.data.WebHistoryDao.pruneOlderThan].
 * [site] is the visited domain; [seq] dedupes re-uploads.
 */
@Entity(
    tableName = "web_history",
    indices = [Index("childId", "seq", unique = true)]
)
/**
 * Because seq is unique only together with childId, two children may upload the same seq without
 * colliding.
 */
data class ParentWebHistory(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: String,
    val seq: Long,
    val site: String,
    val count: Int,
    val blockedCount: Int,
    val lastSeen: Long,
)
