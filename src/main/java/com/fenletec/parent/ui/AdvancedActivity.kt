package com.fenletec.parent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenletec.parent.R
import com.fenletec.parent.databinding.ActivityAdvancedBinding
import com.fenletec.parent.sync.ChildErase
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.parent.sync.SyncHealth
import com.fenletec.parent.update.UpdateFlow
import com.fenletec.parent.update.UpdateManager
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob
import java.util.concurrent.Executors

/**
 * Advanced settings for this phone and the selected child: theme, app lock, updates of both
 * apps, the connection, the child's name and PIN, maintenance, releasing and removing a child,
 * the removed children, and setup again. A button that only acts on the child's phone sends one
 * command named for it.
 */
class AdvancedActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdvancedBinding
    private lateinit var childId: String
    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvancedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.themeButton.setOnClickListener { pickTheme() }
        binding.updateButton.setOnClickListener { UpdateFlow.start(this) }
        binding.checkChildUpdateButton.setOnClickListener {
            command("check_child_update", sent = R.string.checking_child)
        }
        binding.installChildUpdateButton.setOnClickListener {
            command("install_child_update", sent = R.string.installing_child)
        }
        binding.repairButton.setOnClickListener { pair(childId.takeIf { ChildRegistry.byId(this, it) != null }) }
        binding.deviceNameButton.setOnClickListener { DeviceNameDialog.show(this, childId) { render() } }
        binding.resetChildPinButton.setOnClickListener { command("reset_child_pin") }
        binding.manageParentsButton.setOnClickListener { command("manage_parents") }
        binding.maintenanceButton.setOnClickListener { command("maintenance_start") }
        binding.maintenanceCancelButton.setOnClickListener { command("maintenance_cancel") }
        binding.releaseChildButton.setOnClickListener { confirmRelease() }
        binding.removeChildButton.setOnClickListener { remove() }
        binding.setupButton.setOnClickListener {
            SetupActivity.setDone(this, false)
            startActivity(Intent(this, SetupActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    override fun onDestroy() {
        super.onDestroy()
        main.removeCallbacksAndMessages(null)
        io.shutdown()
    }

    private fun render() {
        childId = ParentSync.currentChildId(this)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        val info = ParentSync.childAppInfo(this, childId)
        val channel = ParentSync.channel(this)
        val paired = channel.isPaired
        val name = ChildRegistry.displayName(this, childId)

        binding.themeDetail.setText(themeOf(this).detail)
        val lockOn = AppLock.isEnabled(this)
        binding.appLockSwitch.setOnCheckedChangeListener(null)
        binding.appLockSwitch.isChecked = lockOn
        binding.appLockDetail.setText(
            when {
                !AppLock.canAuthenticate(this) -> R.string.setup_lock_unavailable
                lockOn -> R.string.setup_lock_on
                else -> R.string.setup_lock_off
            },
        )
        binding.appLockSwitch.setOnCheckedChangeListener { _, on ->
            AppLock.setEnabled(this, on)
            render()
        }
        binding.usbDebugSwitch.setOnCheckedChangeListener(null)
        binding.usbDebugSwitch.isChecked = info.usbDebuggingBlocked
        binding.usbDebugSwitch.setOnCheckedChangeListener { _, on ->
            command("block_usb_debugging", value = on.toString())
        }

        binding.versionDetail.text =
            "${UpdateManager.currentVersionName(this)} (build ${UpdateManager.currentVersionCode(this)})"
        binding.childAppDetail.text = if (info.versionCode > 0) {
            "${info.versionName} (build ${info.versionCode})" + (info.updateError?.let { "\n$it" } ?: "")
        } else {
            "Not reported yet"
        }
        binding.connectionDetail.text = if (paired) {
            "${getString(R.string.server_address)}: ${channel.baseUrl}\n${getString(R.string.re_pair_help)}"
        } else {
            getString(R.string.not_connected)
        }
        binding.parentsDetail.text = if (!paired) getString(R.string.not_connected)
            else if (info.isOwner) "Main parent" else "Parent"
        // Everything below acts on the child's phone, so it needs a paired child.
        listOf(
            binding.usbDebugSwitch, binding.checkChildUpdateButton, binding.installChildUpdateButton,
            binding.deviceNameButton, binding.resetChildPinButton, binding.manageParentsButton,
            binding.maintenanceButton, binding.maintenanceCancelButton, binding.releaseChildButton,
        ).forEach { it.isEnabled = paired }
        binding.releaseChildButton.text = getString(R.string.release_child_named, name)
        binding.removeChildButton.visibility =
            if (ChildRegistry.byId(this, childId)?.archived == false) View.VISIBLE else View.GONE
        renderRemoved()
    }

    /** One command to the selected child, its result told with [sent] or the failure string. */
    private fun command(type: String, value: String? = null, @StringRes sent: Int = R.string.all_apps_sent, onSent: () -> Unit = {}) {
        ParentSync.commandAsync(this, Blob.Command(type, value), childId) { result ->
            main.post {
                if (isFinishing || isDestroyed) return@post
                if (result.isSuccess) onSent()
                val text = if (result.isSuccess) getString(sent) else getString(R.string.app_requests_send_failed)
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun pair(childId: String?) {
        val intent = Intent(this, PairingActivity::class.java)
        childId?.let { intent.putExtra(PairingActivity.EXTRA_CHILD_ID, it) }
        startActivity(intent)
    }

    // -- Theme --------------------------------------------------------------------

    private fun pickTheme() {
        val themes = Theme.values()
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.theme_title)
            .setSingleChoiceItems(themes.map { getString(it.label) }.toTypedArray(), themeOf(this).ordinal) { d, which ->
                prefs(this).edit().putString(KEY_THEME, themes[which].key).apply()
                d.dismiss()
                applyTheme(this)
                binding.themeDetail.setText(themes[which].detail)
            }
            .show()
    }

    // -- Release and remove ---------------------------------------------------------

    private fun confirmRelease() {
        val name = ChildRegistry.displayName(this, childId)
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.release_title_named, name))
            .setMessage(getString(R.string.release_child_confirm_named, name))
            .setPositiveButton(R.string.release_child) { _, _ ->
                command("release_child") {
                    binding.releaseDetail.text =
                        getString(R.string.child_released_headline) + "\n" + getString(R.string.child_released_detail)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun remove() {
        val id = childId
        val name = ChildRegistry.displayName(this, id)
        val profile = ChildRegistry.byId(this, id) ?: return
        val paired = ChildRegistry.store(this, profile).isPaired
        val strands = ChildRegistry.removalStrandsPhone(paired, ParentSync.childAppInfo(this, id).isOwner)
        if (strands) {
            // Removing the main parent of a paired phone would leave it with no one to manage it.
            val blocked = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.child_remove_blocked_title)
                .setMessage(getString(R.string.child_remove_blocked_body, name))
                .setPositiveButton(R.string.child_remove_blocked_action) { _, _ -> confirmRelease() }
                .setNegativeButton(android.R.string.cancel, null)
            if (ChildRegistry.mayRemoveUnreachable(strands, SyncHealth.lastChildSeenAt(this), System.currentTimeMillis())) {
                blocked.setNeutralButton(R.string.child_remove_gone_action) { _, _ ->
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.child_remove_gone_title)
                        .setMessage(getString(R.string.child_remove_gone_body, name))
                        .setPositiveButton(R.string.child_remove_gone_confirm) { _, _ -> archive(id) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
            blocked.show()
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.child_remove_title, name))
            .setMessage(getString(if (paired) R.string.child_remove_body_paired else R.string.child_remove_body_unpaired, name))
            .setPositiveButton(R.string.child_remove_confirm) { _, _ -> archive(id) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun archive(id: String) {
        ChildRegistry.archive(this, id)
        render()
    }

    /** The removed (archived) children: restore by pairing again, or erase for good. */
    private fun renderRemoved() {
        val removed = ChildRegistry.all(this).filter { it.archived }
        binding.removedChildrenCard.visibility = if (removed.isEmpty()) View.GONE else View.VISIBLE
        val list = binding.removedChildrenList
        list.removeAllViews()
        if (removed.isEmpty()) return
        list.addView(TextView(this).apply { setText(R.string.removed_children_detail) })
        removed.forEach { profile ->
            val name = ChildRegistry.displayName(this, profile.childId)
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            row.addView(TextView(this).apply { text = name }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(rowButton(R.string.removed_child_restore) { pair(profile.childId) })
            row.addView(rowButton(R.string.removed_child_delete) { confirmErase(profile.childId, name) })
            list.addView(row)
        }
    }

    private fun rowButton(@StringRes label: Int, onClick: () -> Unit) =
        MaterialButton(this, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
            setText(label)
            setOnClickListener { onClick() }
        }

    private fun confirmErase(id: String, name: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.removed_child_delete_title)
            .setMessage(getString(R.string.removed_child_delete_body, name))
            .setPositiveButton(R.string.removed_child_delete) { _, _ ->
                // Room refuses the main thread: the rows go on the worker.
                val app = applicationContext
                io.execute {
                    val erased = runCatching { ChildErase.erase(app, id) }.getOrDefault(false)
                    main.post {
                        if (isFinishing || isDestroyed) return@post
                        if (erased) Toast.makeText(this, R.string.removed_child_deleted, Toast.LENGTH_SHORT).show()
                        render()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private enum class Theme(val key: String, val mode: Int, @StringRes val label: Int, @StringRes val detail: Int) {
        LIGHT("light", AppCompatDelegate.MODE_NIGHT_NO, R.string.theme_light, R.string.theme_detail_light),
        DARK("dark", AppCompatDelegate.MODE_NIGHT_YES, R.string.theme_dark, R.string.theme_detail_dark),
        SYSTEM("system", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, R.string.theme_system, R.string.theme_detail_system),
    }

    companion object {
        private const val PREFS = "pp_parent_ui"
        private const val KEY_THEME = "theme"

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        private fun themeOf(context: Context): Theme =
            prefs(context).getString(KEY_THEME, null).let { key -> Theme.values().firstOrNull { it.key == key } }
                ?: Theme.SYSTEM

        /** Applies the stored theme choice (light, dark or the system's; the system's by default). */
        fun applyTheme(context: Context) = AppCompatDelegate.setDefaultNightMode(themeOf(context).mode)
    }
}
