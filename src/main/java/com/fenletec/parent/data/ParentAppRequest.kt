package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An app the child installed that is held until the parent approves or denies it, stored in
 * the `app_requests` table; one row per package per child.
 */
@Entity(tableName = "app_requests", indices = [Index("childId", "packageName", unique = true)])
data class ParentAppRequest(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: String,
    val packageName: String,
    val label: String,
    val versionName: String?,
    val iconPng: String?,          // Base64 PNG
    val installedAt: Long,
    val timestamp: Long,
)
