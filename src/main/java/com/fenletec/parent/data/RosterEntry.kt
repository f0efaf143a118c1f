package com.fenletec.parent.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Parent-side mirror of one entry in the child's contact lists. [pending] marks
 * a row the parent queued offline that the child hasn't acked yet.
 */
@Entity(
    tableName = "roster",
    indices = [Index("childId", "phoneKey", "kind", unique = true)]
)
/**
 * Since kind is part of the unique index, one phoneKey can have both an approved row and a blocked
 * row for the same child.
 */
data class ParentRosterEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val childId: String,
    val name: String,
    val number: String,
    val phoneKey: String,
    /** One of [KIND_APPROVED], [KIND_BLOCKED]. */
    val kind: String,
    val pending: Boolean = false,
) {
    /** Display label: the name, or the raw number when the name is blank or just the number. */
    fun label(): String = if (name.isBlank() || name == number) number else name

    companion object {
        const val KIND_APPROVED = "approved"
        const val KIND_BLOCKED = "blocked"
    }
}

/** The same entry under its shorter name. */
typealias RosterEntry = ParentRosterEntry
