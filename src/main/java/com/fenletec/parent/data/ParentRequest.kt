package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Parent-side local queue of ask-me contacts. A row is a contact the child's
 * rule didn't dispose of alone, awaiting the parent's decision.
 */
@Entity(
    tableName = "requests",
    indices = [Index("childId", "phoneKey", unique = true)]
)
/**
 * The unique (childId, phoneKey) index allows one request per number per child, so inserting a
 * number already queued for that child conflicts instead of adding a second row.
 */
data class ParentRequest(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: String,
    val number: String,
    val phoneKey: String,
    val via: String,               // "call" | "sms"
    val direction: String,         // "in" (unknown caller) | "out" (attempted contact)
    val sampleText: String?,       // SMS hint
    val timestamp: Long,
    val name: String? = null,      // contact name if saved
    /** One of [STATE_PENDING], [STATE_BLOCKED], [STATE_APPROVED]. */
    val state: String = STATE_PENDING,
) {
    companion object {
        /**
         * States are stored as plain strings, so queries and comparisons must use these exact
         * constants.
         */
        const val STATE_PENDING = "pending"
        const val STATE_BLOCKED = "blocked"
        const val STATE_APPROVED = "approved"
    }
}
