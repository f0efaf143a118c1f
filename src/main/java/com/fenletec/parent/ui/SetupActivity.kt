package com.fenletec.parent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.fenletec.parent.R
import com.fenletec.parent.databinding.ActivitySetupBinding
import com.fenletec.parent.databinding.ViewNotificationToggleBinding
import com.fenletec.parent.databinding.ViewSetupTextBinding
import com.fenletec.parent.notify.NotificationCategory
import com.fenletec.parent.notify.NotificationPrefs
import com.fenletec.parent.sync.ParentSync
import com.fenletec.parent.sync.SyncHealth
import com.fenletec.shared.ui.EdgeToEdge

/**
 * The first-start wizard: welcome, pair, name, lock, notifications, sharing. Shown on start
 * until it was run to its last step ([isDone]); Advanced can run it again.
 */
class SetupActivity : AppCompatActivity() {

    private enum class Step { WELCOME, PAIR, NAME, LOCK, NOTIFICATIONS, SHARING }

    private lateinit var binding: ActivitySetupBinding
    private var step = 0
    private var consent: ConsentView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySetupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        step = savedInstanceState?.getInt(KEY_STEP) ?: 0
        binding.back.setOnClickListener { show(step - 1) }
        binding.next.setOnClickListener { next() }
    }

    // Shown again on resume: pairing, naming and system settings happen in other screens.
    override fun onResume() {
        super.onResume()
        show(step)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STEP, step)
    }

    private fun next() {
        // Sharing is saved only when the parent confirmed a choice; otherwise it stays unasked.
        consent?.save(this)
        if (step == Step.values().lastIndex) {
            setDone(this, true)
            finish()
        } else {
            show(step + 1)
        }
    }

    private fun show(index: Int) {
        step = index.coerceIn(0, Step.values().lastIndex)
        binding.stepCounter.text = getString(R.string.setup_step_counter, step + 1, Step.values().size)
        binding.back.visibility = if (step == 0) View.INVISIBLE else View.VISIBLE
        binding.stepBody.removeAllViews()
        consent = null
        when (Step.values()[step]) {
            Step.WELCOME -> {
                binding.stepHeading.setText(R.string.setup_welcome_heading)
                text(getString(R.string.setup_welcome_body))
            }
            Step.PAIR -> {
                binding.stepHeading.setText(R.string.setup_pair_heading)
                text(getString(R.string.setup_pair_body), pairStatus(), getString(R.string.setup_pair_action)) {
                    startActivity(Intent(this, PairingActivity::class.java))
                }
            }
            Step.NAME -> {
                binding.stepHeading.setText(R.string.set_device_name)
                val childId = ParentSync.currentChildId(this)
                val paired = ParentSync.channel(this).isPaired
                text(
                    getString(R.string.device_name_body, getString(R.string.app_name)),
                    if (paired) null else getString(R.string.setup_pair_not_yet),
                    getString(R.string.setup_name_action).takeIf { paired },
                ) { DeviceNameDialog.show(this, childId) { show(step) } }
            }
            Step.LOCK -> {
                binding.stepHeading.setText(R.string.setup_lock_heading)
                val usable = AppLock.canAuthenticate(this)
                val on = AppLock.isEnabled(this)
                val status = when {
                    !usable -> R.string.setup_lock_unavailable
                    on -> R.string.setup_lock_on
                    else -> R.string.setup_lock_off
                }
                val action = if (on) R.string.setup_lock_turn_off else R.string.setup_lock_turn_on
                text(getString(R.string.setup_lock_body), getString(status), getString(action).takeIf { usable }) {
                    AppLock.setEnabled(this, !on)
                    show(step)
                }
            }
            Step.NOTIFICATIONS -> {
                binding.stepHeading.setText(R.string.setup_notifications_heading)
                val status = text(getString(R.string.setup_notifications_body), notificationStatus(),
                    getString(R.string.setup_notifications_action)) {
                    startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName),
                    )
                }
                for (category in NotificationCategory.values()) {
                    val row = ViewNotificationToggleBinding.inflate(layoutInflater, binding.stepBody, true)
                    row.categoryTitle.text = category.title(this)
                    row.categoryDescription.text = category.description(this)
                    row.categoryBlocked.visibility =
                        if (NotificationPrefs.isBlockedBySystem(this, category)) View.VISIBLE else View.GONE
                    row.categorySwitch.isChecked = NotificationPrefs.isEnabled(this, category)
                    row.categorySwitch.setOnCheckedChangeListener { _, on ->
                        NotificationPrefs.setEnabled(this, category, on)
                        status.statusLine.text = notificationStatus()
                    }
                }
            }
            Step.SHARING -> {
                binding.stepHeading.setText(R.string.setup_sharing_heading)
                consent = ConsentView.inflate(layoutInflater, binding.stepBody, true)
                text(getString(R.string.setup_advanced_detail))
            }
        }
    }

    /** One block of text with an optional status line and action button, added to the step body. */
    private fun text(body: String, status: String? = null, action: String? = null, onAction: () -> Unit = {}) =
        ViewSetupTextBinding.inflate(layoutInflater, binding.stepBody, true).apply {
            stepText.text = body
            statusLine.text = status
            statusLine.visibility = if (status == null) View.GONE else View.VISIBLE
            stepAction.text = action
            stepAction.visibility = if (action == null) View.GONE else View.VISIBLE
            stepAction.setOnClickListener { onAction() }
        }

    private fun pairStatus(): String {
        if (!ParentSync.channel(this).isPaired) return getString(R.string.setup_pair_not_yet)
        if (SyncHealth.lastChildSeenAt(this) <= 0) return getString(R.string.setup_pair_never_seen)
        val name = ParentSync.childAppInfo(this).deviceName
        return if (name.isNullOrBlank()) getString(R.string.setup_pair_done_unnamed)
        else getString(R.string.setup_pair_done_named, name)
    }

    private fun notificationStatus(): String = getString(
        when {
            !NotificationManagerCompat.from(this).areNotificationsEnabled() -> R.string.setup_notifications_off
            NotificationCategory.values().none { NotificationPrefs.isEffectivelyOn(this, it) } ->
                R.string.setup_notifications_none_on
            else -> R.string.setup_notifications_on
        },
    )

    companion object {
        private const val PREFS = "pp_parent_setup"
        private const val KEY_DONE = "done"
        private const val KEY_STEP = "step"

        /** True once the wizard was run to its last step. */
        fun isDone(context: Context): Boolean =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DONE, false)

        fun setDone(context: Context, done: Boolean) {
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_DONE, done).apply()
        }
    }
}
