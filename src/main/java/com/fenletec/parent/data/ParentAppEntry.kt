package com.fenletec.parent.data

import androidx.room.Entity

/**
 * One app in the child's inventory, stored in the `app_inventory` table and keyed by
 * (childId, packageName). The last four columns came with MIGRATION_14_15.
 */
@Entity(tableName = "app_inventory", primaryKeys = ["childId", "packageName"])
data class ParentAppEntry(
    val childId: String,
    val packageName: String,
    val label: String,
    val iconPng: String?,          // Base64 PNG
    val system: Boolean,
    val childInstalled: Boolean,
    val state: String,             // active | paused | hidden
    val updatedAt: Long,
    val policyJson: String? = null, // the policy the child reports, as Blob.appPolicyJson
    val stopReason: String? = null, // window | limit, when the app is stopped right now
    val usedTodayMin: Int? = null,
    val canMeasureUsage: Boolean = false,
)
