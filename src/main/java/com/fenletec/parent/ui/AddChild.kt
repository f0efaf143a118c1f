package com.fenletec.parent.ui

import android.app.Activity
import android.content.Intent
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenletec.parent.R
import com.fenletec.parent.sync.ChildRegistry

/**
 * Adding another child: a confirmation, a preparation dialog, then the
 * pairing scanner for a freshly provisioned child profile.
 */
object AddChild {

    /**
     * Offers to add a child. Declining or cancelling the dialog calls
     * [onDeclined].
     */
    fun offer(activity: Activity, onDeclined: () -> Unit = {}) {
        // Both the No button and cancelling (back or tapping outside) call onDeclined. Yes never
        // does.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.add_child_offer_title)
            .setMessage(R.string.add_child_offer_body)
            .setPositiveButton(R.string.add_child_offer_yes) { _, _ -> start(activity) }
            .setNegativeButton(R.string.add_child_offer_no) { _, _ -> onDeclined() }
            .setOnCancelListener { onDeclined() }
            .show()
    }

    /** Explains what to prepare, then on to the scanner. */
    fun start(activity: Activity) {
        // Cancelling here dismisses silently, and the onDeclined passed to offer is not called.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.add_child_prepare_title)
            .setMessage(R.string.add_child_prepare_body)
            .setPositiveButton(R.string.add_child_prepare_scan) { _, _ -> scan(activity) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The profile exists before pairing starts. The extra key must match the one PairingActivity
     * reads, or it won't know which child to pair.
     */
    private fun scan(activity: Activity) {
        // Create the new child's profile first, then pair it.
        val profile = ChildRegistry.add(activity)
        activity.startActivity(
            Intent(activity, PairingActivity::class.java)
                .putExtra(PairingActivity.EXTRA_CHILD_ID, profile.childId),
        )
    }
}
