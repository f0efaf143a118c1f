/*
 * Lets the user see and edit the name of one recorder. The name comes from `ParentSync`'s reported
 * app info first and from `ChildRegistry`'s pending name second. Saving stores the trimmed name as
 * pending, then sends it through `ParentSync.commandAsync`. The result is handled back on the main
 * thread.
 */
package com.fenletec.parent.ui

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenletec.parent.R
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.wire.Blob

/**
 * The dialog for naming a recorder device.
 *
 * Saving stores the name as pending and sends a `set_device_name` command;
 * a failed send is reported in a dialog rather than treated as success.
 *
 * Cancel leaves the stored name exactly as it was.
 */
object DeviceNameDialog {

    /**
     * Handler on the main looper: the `commandAsync` callback is posted here before it touches
     * views, so result handling runs on the UI thread whichever thread calls back.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * True when we do not yet know what to call this recorder — no name
     * reported and none pending.
     */
    fun isUnnamed(context: Context, childId: String): Boolean {
        val reported = ParentSync.childAppInfo(context, childId).deviceName
        if (!reported.isNullOrBlank()) return false
        // The safe call makes a missing registry entry count as unnamed, since `isNullOrBlank` on
        // null gives true.
        return ChildRegistry.byId(context, childId)?.pendingName.isNullOrBlank()
    }

    fun show(activity: Activity, childId: String, onSent: () -> Unit = {}) {
        // Prefer the name the recorder reported over the pending one.
        val current = ParentSync.childAppInfo(activity, childId).deviceName
            ?.takeIf { it.isNotEmpty() }
            ?: ChildRegistry.byId(activity, childId)?.pendingName?.takeIf { it.isNotEmpty() }
            ?: ""

        val edit = EditText(activity).apply {
            hint = activity.getString(R.string.device_name_hint)
            setText(current)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            // Puts the caret after the prefilled name so typing appends rather than inserts at the
            // start.
            setSelection(text.length)
        }
        val wrapper = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 20 dp to pixels; at density 2.0 this gives 40 px at the sides and 20 px on
            // top.
            val pad = (20 * activity.resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(edit)
        }

        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.device_name_title)
            .setMessage(activity.getString(R.string.device_name_body, "Paired Parent Messaging Oversight & Monitoring System"))
            .setView(wrapper)
            .setPositiveButton(R.string.device_name_save) { _, _ ->
                val name = edit.text.toString().trim()
                // The dialog still closes here, because AlertDialog buttons dismiss by default, so
                // the user has to reopen it to try again.
                if (name.isEmpty()) {
                    Toast.makeText(activity, R.string.device_name_empty, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The pending name is stored before sending, so it is kept even when the send
                // fails, and `isUnnamed` then returns false.
                ChildRegistry.setPendingName(activity, childId, name)
                ParentSync.commandAsync(
                    activity,
                    Blob.Command(type = "set_device_name", value = name),
                    childId,
                ) { result ->
                    main.post {
                        // The callback can arrive after the activity is gone, and showing a toast
                        // or dialog on it would fail.
                        if (activity.isFinishing || activity.isDestroyed) return@post
                        if (result.isSuccess) {
                            Toast.makeText(activity, R.string.device_name_sent, Toast.LENGTH_SHORT).show()
                            onSent()
                        }
                        // A `Result` is either success or failure, so only one of the two branches
                        // runs.
                        result.exceptionOrNull()?.let {
                            MaterialAlertDialogBuilder(activity)
                                .setTitle(R.string.device_name_failed)
                                .setMessage(it.message ?: activity.getString(R.string.device_name_unknown_error))
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                        }
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
