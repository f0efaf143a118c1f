package com.fenletec.parent.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/** Pending edits kept in the saved state, so they survive activity recreation. */
class PendingState(private val saved: SavedStateHandle) : ViewModel() {
    /**
     * Copied into a HashMap on write so the saved value is bundle-storable and detached from the
     * caller's map. It reads as empty when never set.
     */
    var marks: Map<String, String>
        get() = (saved.get<HashMap<String, String>>(KEY_MARKS) ?: emptyMap())
        set(value) = saved.set(KEY_MARKS, HashMap(value))

    // Marks queued for removal.
    var removals: Set<String>
        get() = saved.get<ArrayList<String>>(KEY_REMOVALS)?.toSet() ?: emptySet()
        set(value) = saved.set(KEY_REMOVALS, ArrayList(value))

    // Staged policy JSON.
    var policyJson: String?
        get() = saved.get(KEY_POLICY)
        set(value) = saved.set(KEY_POLICY, value)

    /**
     * These keys name the saved entries read back after recreation, so changing one loses pending
     * state restored under the old key.
     */
    private companion object {
        const val KEY_MARKS = "pending_marks"
        const val KEY_REMOVALS = "pending_removals"
        const val KEY_POLICY = "pending_policy"
    }
}
