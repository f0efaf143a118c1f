package com.fenletec.parent.data

import androidx.room.Entity

/**
 * An allowed-list / blocklist op the parent queued while offline — an add,
 * removal, rename, block or unblock of a number.
 * Keyed by (childId, phoneKey) with one pending op per number; [createdAt] is
 * compared against [STALE_AFTER_MS]. Parent-local only.
 */
@Entity(
    tableName = "pending_ops",
    primaryKeys = ["childId", "phoneKey"],
)
data class ParentPendingOp(
    val childId: String,
    val phoneKey: String,
    val op: String,            // add | remove | rename | block | unblock
    val name: String,
    val number: String,        // formatted, for display/send
    val createdAt: Long = System.currentTimeMillis(),
) {
    /**
     * STALE_AFTER_MS works out to 5 × 60 × 1000 = 300,000 ms.
     */
    companion object {
        const val OP_ADD = "add"
        const val OP_REMOVE = "remove"
        const val OP_RENAME = "rename"
        const val OP_BLOCK = "block"
        const val OP_UNBLOCK = "unblock"
        /** Age (5 minutes) after which a queued op counts as stale. */
        const val STALE_AFTER_MS = 5 * 60 * 1000L
    }
}

/** The same op under its shorter name. */
typealias PendingOp = ParentPendingOp
