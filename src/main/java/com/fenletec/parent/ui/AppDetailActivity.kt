package com.fenletec.parent.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAppEntry
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ActivityAppDetailBinding
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.policy.AppPolicyEngine
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import org.json.JSONObject

/**
 * One app of the current child on a page of its own: its state, why it is stopped right now if
 * it is, the schedule, a daily limit, and the actions that make sense for it.
 *
 * It renders from the live [ParentAppEntry] row, with the last sent policy shown as pending
 * until the child reports back.
 */
class AppDetailActivity : AppCompatActivity() {

    /** The app's current row, once loaded. */
    private var entry: ParentAppEntry? = null
    private lateinit var binding: ActivityAppDetailBinding

    /**
     * The pending policy lives in a ViewModel, so a rotation or other configuration change does
     * not drop an in-flight choice and flash the old state.
     */
    private val pending: PendingState by viewModels()
    private val main = Handler(Looper.getMainLooper())

    /** The policy last sent, shown as the truth until the child's report catches up to it. */
    private var pendingPolicy: Blob.AppPolicy?
        get() = pending.policyJson?.let { Blob.appPolicyFrom(JSONObject(it)) }
        set(value) {
            // Stored as JSON text and parsed again on each read, so every read gives a fresh
            // object; compare with ==, never by identity.
            pending.policyJson = value?.let { Blob.appPolicyJson(it).toString() }
        }

    /** While the page is visible, asks the child for a fresh inventory every 15 seconds. */
    private val poll = object : Runnable {
        override fun run() {
            ParentSync.commandAsync(
                this@AppDetailActivity, Blob.Command("request_inventory"),
            )
            ParentSync.pullAsync(this@AppDetailActivity) {}
            // Reschedules itself; only removeCallbacks in onPause ends the loop.
            main.postDelayed(this, 15_000L)
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing first means a resume never starts a second loop beside one already queued; the
        // first run is immediate, then every 15 seconds.
        main.removeCallbacks(poll)
        main.post(poll)
    }

    override fun onPause() {
        // Stopped on pause, so nothing polls while the page is not visible.
        main.removeCallbacks(poll)
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)

        setSupportActionBar(binding.toolbar)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        shownPackage = intent.getStringExtra(EXTRA_PACKAGE).orEmpty()
        // Without a package there is no row to match, so the page closes before observing
        // anything.
        if (shownPackage.isEmpty()) {
            finish()
            return
        }

        val dao = ParentDatabase.get(this).appEntryDao()
        // Rows come for the current child only and are matched by package name.
        dao.all(ParentSync.currentChildId(this)).observe(this) { all ->
            val match = all.firstOrNull { it.packageName == shownPackage }
            if (match == null) {
                // The app is no longer in the child's list: nothing is left to control, so
                // close rather than render a frozen row.
                finish()
            } else {
                entry = match
                render(match)
            }
        }

        binding.uninstallButton.setOnClickListener { confirmUninstall() }
        binding.storeButton.setOnClickListener { openInPlayStore() }
        // The icon opens the Play Store too.
        binding.appIcon.setOnClickListener { openInPlayStore() }

        binding.pause15.setOnClickListener { pauseFor(15 * 60_000L) }
        binding.pause1h.setOnClickListener { pauseFor(60 * 60_000L) }
        binding.pause3h.setOnClickListener { pauseFor(3 * 60 * 60_000L) }
        binding.pauseTomorrow.setOnClickListener { pauseUntil(nextLocalMidnight()) }
        binding.pauseCustom.setOnClickListener { askForPauseLength() }
        binding.extra15.setOnClickListener { grantExtra(15 * 60_000L) }
        binding.extra30.setOnClickListener { grantExtra(30 * 60_000L) }
        binding.extra60.setOnClickListener { grantExtra(60 * 60_000L) }
        binding.weekdayStart.setOnClickListener { pickTime(weekend = false, start = true) }
        binding.weekdayEnd.setOnClickListener { pickTime(weekend = false, start = false) }
        binding.weekendStart.setOnClickListener { pickTime(weekend = true, start = true) }
        binding.weekendEnd.setOnClickListener { pickTime(weekend = true, start = false) }
    }

    /**
     * The package of the app shown. Not the Activity's own packageName, which is this app's
     * package.
     */
    private lateinit var shownPackage: String

    private fun render(row: ParentAppEntry) {
        // A pending policy stays until the child reports exactly what was sent. Until then it
        // IS the truth, so opening the page mid-flight does not flicker back to the old state.
        if (pendingPolicy != null && reportedPolicyOf(row) == pendingPolicy) {
            pendingPolicy = null
        }

        binding.appName.text = row.label
        binding.appPackage.text = row.packageName
        // A missing, malformed Base64 or undecodable icon ends as null and falls back to the
        // system default icon.
        val iconBitmap = row.iconPng?.let { png ->
            runCatching {
                val b = Base64.decode(png, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(b, 0, b.size)
            }.getOrNull()
        }
        if (iconBitmap != null) binding.appIcon.setImageBitmap(iconBitmap)
        else binding.appIcon.setImageResource(android.R.drawable.sym_def_app_icon)

        renderStateChip(row)
        renderAvailability(row)
        renderPause(row)
        renderExtraTime(row)
        renderHours(row)
        renderLimit(row)

        // System apps cannot be uninstalled.
        binding.uninstallButton.isEnabled = !row.system
    }

    /**
     * What was just sent wins over what the child last reported.
     */
    private fun policyOf(row: ParentAppEntry): Blob.AppPolicy? =
        pendingPolicy ?: reportedPolicyOf(row)

    /**
     * A reported policy that fails to parse counts as no policy at all.
     */
    private fun reportedPolicyOf(row: ParentAppEntry): Blob.AppPolicy? =
        row.policyJson?.let { runCatching { Blob.appPolicyFrom(JSONObject(it)) }.getOrNull() }

    /** Shown only while the pause is still in effect; a pausedUntil in the past is ignored. */
    private fun renderPause(row: ParentAppEntry) {
        val until = policyOf(row)?.pausedUntil
        // A pausedUntil already in the past counts as no pause.
        val active = until != null && until > System.currentTimeMillis()
        binding.pauseUntilLine.visibility = if (active) View.VISIBLE else View.GONE
        if (active) {
            binding.pauseUntilLine.text = getString(
                R.string.app_detail_resumes,
                android.text.format.DateUtils.formatDateTime(
                    this, until, android.text.format.DateUtils.FORMAT_SHOW_TIME,
                ),
            )
        }
    }

    /**
     * Shown while the app is stopped by its time window or daily limit, or while extra time is
     * granted; the end of the grant is shown only in the latter case.
     */
    private fun renderExtraTime(row: ParentAppEntry) {
        val blockedNow = row.stopReason == "window" || row.stopReason == "limit"
        // A grant that has already ended is treated as none.
        val granted = policyOf(row)?.grantedUntil?.takeIf {
            it > System.currentTimeMillis()
        }
        binding.extraTimeBlock.visibility =
            if (blockedNow || granted != null) View.VISIBLE else View.GONE
        if (!blockedNow && granted == null) return

        // With extra time granted but no stop reason, the window text is shown.
        binding.extraTimeReason.setText(
            if (row.stopReason == "limit") R.string.app_detail_extra_limit
            else R.string.app_detail_extra_window,
        )
        binding.extraTimeUntil.visibility =
            if (granted != null) View.VISIBLE else View.GONE
        if (granted != null) {
            binding.extraTimeUntil.text = getString(
                R.string.app_detail_extra_until,
                android.text.format.DateUtils.formatDateTime(
                    this, granted, android.text.format.DateUtils.FORMAT_SHOW_TIME,
                ),
            )
            binding.extraTimeUntil.setTextColor(
                ContextCompat.getColor(this, R.color.status_pending),
            )
        }
    }

    /**
     * The daily limit, with today's usage as a note when the child can measure it; without
     * usage data the switch is disabled.
     */
    private fun renderLimit(row: ParentAppEntry) {
        val limitMinutes = policyOf(row)?.dailyLimitMin
        binding.limitValue.text = if (limitMinutes == null) {
            getString(R.string.app_detail_limit_none)
        } else {
            // formatElapsedTime takes seconds: a 90-minute limit is 5400 s and shows as "1:30:00";
            // 45 minutes shows as "45:00".
            android.text.format.DateUtils.formatElapsedTime(limitMinutes * 60L)
        }
        // Listener off while the stored value is shown, so only the parent's own toggle acts.
        binding.limitSwitch.setOnCheckedChangeListener(null)
        binding.limitSwitch.isChecked = limitMinutes != null
        binding.limitSwitch.isEnabled = row.canMeasureUsage

        binding.limitNote.text = when {
            !row.canMeasureUsage -> getString(R.string.app_detail_limit_cannot)
            row.usedTodayMin != null -> getString(
                R.string.app_detail_limit_used,
                android.text.format.DateUtils.formatElapsedTime(row.usedTodayMin * 60L),
            )
            else -> ""
        }
        binding.limitNote.visibility =
            if (binding.limitNote.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Without usage data the switch stays disabled and gets no listener.
        if (!row.canMeasureUsage) return

        binding.limitSwitch.setOnCheckedChangeListener { _, enabled ->
            if (enabled) askForLimit(limitMinutes ?: DEFAULT_LIMIT_MIN) else setLimit(null)
        }
        binding.limitValue.setOnClickListener {
            val current = limitMinutes
            // Tapping the value edits only an existing limit; with none set, the switch is the way
            // in.
            if (current != null) askForLimit(current)
        }
    }

    /** Asks for the limit in minutes in a number field. */
    private fun askForLimit(currentMinutes: Int) {
        val input = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            setText(currentMinutes.toString())
            hint = getString(R.string.app_detail_limit_hint)
            setPadding(48, 32, 48, 8)
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.app_detail_limit_title)
            .setView(input)
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                // Cancel must not leave the switch ON from a tap that never produced a limit.
                entry?.let { render(it) }
            }
            .setOnCancelListener { entry?.let { render(it) } }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val minutes = input.text.toString().trim().toIntOrNull()
                // Empty, zero or a number too large for Int all clear the limit, the same as
                // turning the switch off.
                setLimit(if (minutes == null || minutes <= 0) null else minutes)
            }
            .show()
    }

    /** Resends the current policy with a new daily limit, or none; the time windows stay. */
    private fun setLimit(minutes: Int?) {
        val current = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
        sendPolicy(current.copy(dailyLimitMin = minutes))
    }

    private fun formatMinuteOfDay(minuteOfDay: Int): String {
        // Only hour and minute are set; today's date and the current seconds remain, but
        // FORMAT_SHOW_TIME prints just the time, e.g. 930 shows as 15:30.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
            set(Calendar.MINUTE, minuteOfDay % 60)
        }
        return android.text.format.DateUtils.formatDateTime(
            this, cal.timeInMillis, android.text.format.DateUtils.FORMAT_SHOW_TIME,
        )
    }

    private fun renderHours(row: ParentAppEntry) {
        val policy = policyOf(row)

        // A window is on only when both ends are set; a half-set window shows as off.
        val weekdayOn = policy?.weekdayStart != null && policy?.weekdayEnd != null
        renderOneWindow(
            on = weekdayOn,
            start = policy?.weekdayStart,
            end = policy?.weekdayEnd,
            switch = binding.weekdaySwitch,
            times = binding.weekdayTimes,
            startView = binding.weekdayStart,
            endView = binding.weekdayEnd,
            weekend = false,
        )

        val weekendOn = policy?.weekendStart != null && policy?.weekendEnd != null
        renderOneWindow(
            on = weekendOn,
            start = policy?.weekendStart,
            end = policy?.weekendEnd,
            switch = binding.weekendSwitch,
            times = binding.weekendTimes,
            startView = binding.weekendStart,
            endView = binding.weekendEnd,
            weekend = true,
        )
    }

    private fun renderOneWindow(
        on: Boolean,
        start: Int?,
        end: Int?,
        switch: com.google.android.material.materialswitch.MaterialSwitch,
        times: View,
        startView: TextView,
        endView: TextView,
        weekend: Boolean,
    ) {
        // Listener detached while the switch is set from code, so that does not send a change;
        // it is attached again afterwards.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = on
        times.visibility = if (on) View.VISIBLE else View.GONE
        // Defaults are shown even while the window is off, so turning it on shows the times that
        // will be sent.
        startView.text = formatMinuteOfDay(start ?: defaultStart(weekend))
        endView.text = formatMinuteOfDay(end ?: defaultEnd(weekend))
        switch.setOnCheckedChangeListener { _, checked -> setWindow(weekend, checked) }
    }

    /**
     * A pending policy shows first, then the child's reported stop reason, then its reported
     * state.
     */
    private fun renderStateChip(row: ParentAppEntry) {
        val bad = ContextCompat.getColor(this, R.color.status_bad)
        // Order matters: a pending send hides the reported reason and state until the child
        // catches up.
        val (text, color) = when {
            pendingPolicy != null -> getString(R.string.app_detail_state_pending) to
                ContextCompat.getColor(this, R.color.status_pending)
            row.stopReason == "window" -> getString(R.string.app_detail_state_window) to bad
            row.stopReason == "limit" -> getString(R.string.app_detail_state_limit) to bad
            row.state == "hidden" -> getString(R.string.app_detail_state_blocked) to bad
            row.state == "paused" -> getString(R.string.app_detail_state_paused) to bad
            else -> getString(R.string.app_detail_state_available) to
                ContextCompat.getColor(this, R.color.status_ok)
        }
        binding.appState.text = text
        binding.appState.setTextColor(color)
        // The same tone as a faint fill, so the chip reads by colour, not only by text.
        binding.appState.background = GradientDrawable().apply {
            // A radius far beyond any chip height draws fully rounded ends.
            cornerRadius = 999f
            // Alpha 30 of 255, about 12%, for the fill.
            setColor(MaterialColors.compositeARGBWithAlpha(color, 30))
        }
    }

    /**
     * The child reports "hidden" where the policy says "blocked".
     */
    private fun renderAvailability(row: ParentAppEntry) {
        // Without an availability in the policy, fall back to the reported state.
        val current = policyOf(row)?.availability ?: when (row.state) {
            "hidden" -> "blocked"
            "paused" -> "paused"
            else -> "allowed"
        }
        val buttonId = when (current) {
            "blocked" -> R.id.availBlocked
            "paused" -> R.id.availPaused
            else -> R.id.availAllowed
        }
        // Listeners are cleared before the button is checked from code, so showing the stored
        // state does not send it back as a new choice; a fresh listener is added on every render.
        binding.availabilityGroup.clearOnButtonCheckedListeners()
        binding.availabilityGroup.check(buttonId)
        binding.availabilityHelp.setText(
            when (current) {
                "blocked" -> R.string.app_detail_help_blocked
                "paused" -> R.string.app_detail_help_paused
                else -> R.string.app_detail_help_allowed
            },
        )
        binding.availabilityGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            val choice = when (checkedId) {
                R.id.availBlocked -> "blocked"
                R.id.availPaused -> "paused"
                else -> "allowed"
            }
            // Tapping the already shown choice sends nothing.
            if (choice != current) setAvailability(choice)
        }
    }

    /** Sends the chosen availability; any pause end and extra time are cleared with it. */
    private fun setAvailability(choice: String) {
        // The help text follows the choice right away, not after the child answers.
        binding.availabilityHelp.setText(
            when (choice) {
                "blocked" -> R.string.app_detail_help_blocked
                "paused" -> R.string.app_detail_help_paused
                else -> R.string.app_detail_help_allowed
            },
        )
        val current = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
        // Any chosen state drops the pause end and the extra time, so "paused" from here has no
        // end time.
        sendPolicy(current.copy(availability = choice, pausedUntil = null, grantedUntil = null))
    }

    /** Next midnight in the parent's own time zone. */
    private fun nextLocalMidnight(): Long {
        // The next calendar day's start in the device zone; atStartOfDay follows that zone's rules
        // on days when clocks change.
        return LocalDate.now().plusDays(1)
            .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    private fun pauseFor(durationMs: Long) {
        pauseUntil(System.currentTimeMillis() + durationMs)
    }

    /** A pause of any length: a number and a unit. */
    private fun askForPauseLength() {
        val input = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            hint = getString(R.string.app_detail_pause_amount)
            setText("30")
        }
        val unit = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@AppDetailActivity,
                android.R.layout.simple_spinner_dropdown_item,
                listOf(
                    getString(R.string.app_detail_unit_minutes),
                    getString(R.string.app_detail_unit_hours),
                    getString(R.string.app_detail_unit_days),
                ),
            )
        }
        // The field and the unit spinner share one vertical container.
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            // 24 dp converted to pixels; the top gets half of that.
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
            addView(input)
            addView(unit)
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.app_detail_pause_custom_title)
            .setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val amount = input.text.toString().trim().toLongOrNull()
                // Empty, zero, or a number beyond the Long range sends nothing and just closes the
                // dialog.
                if (amount != null && amount > 0) {
                    // Positions follow the list above: 0 minutes, 1 hours, 2 days; e.g. 2 hours is
                    // 2 * 3,600,000 = 7,200,000 ms.
                    val millis = when (unit.selectedItemPosition) {
                        1 -> amount * 60 * 60_000L      // hours
                        2 -> amount * 24 * 60 * 60_000L // days
                        else -> amount * 60_000L        // minutes
                    }
                    pauseFor(millis)
                }
            }
            .show()
    }

    /**
     * A timed pause also clears any extra time granted.
     */
    private fun pauseUntil(untilMs: Long) {
        val current = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
        sendPolicy(
            current.copy(
                availability = "paused",
                pausedUntil = untilMs,
                grantedUntil = null,
            )
        )
    }

    /**
     * Remembers what was sent and re-renders right away: the LiveData will not change until the
     * child answers, and the parent should not have to wait to see their own tap.
     */
    private fun sendPolicy(policy: Blob.AppPolicy) {
        // Before the row has loaded there is nothing to address the command to, so taps are
        // dropped and nothing is marked pending.
        val row = entry ?: return
        // Set before render so the page shows the new policy at once; cleared again only on a
        // failed send or a matching report.
        pendingPolicy = policy
        render(row)
        ParentSync.commandAsync(
            this,
            Blob.Command(
                type = "set_app_policy",
                packageName = row.packageName,
                policy = policy,
            ),
        ) { result ->
            runOnUiThread {
                // On success nothing changes here: the pending policy stays until the child's
                // report matches it.
                if (result.isFailure) {
                    pendingPolicy = null
                    // Otherwise the choice would stay shown though nothing was sent.
                    entry?.let { render(it) }
                    Toast.makeText(
                        this, R.string.app_requests_send_failed, Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    private fun openInPlayStore() {
        val row = entry ?: return
        // startActivity throws when nothing can open the link; that is caught below.
        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(Blob.playStoreUrl(row.packageName)))
        // Nothing to handle the link: say so rather than do nothing.
        runCatching { startActivity(intent) }
            .onFailure {
                Toast.makeText(this, R.string.app_requests_no_store, Toast.LENGTH_SHORT).show()
            }
    }

    /** Grants extra time, or extends the current grant, by [addMs]. */
    private fun grantExtra(addMs: Long) {
        // Extra time builds on the current grant, if any, from now.
        val current = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
        sendPolicy(
            current.copy(
                grantedUntil = AppPolicyEngine.extend(
                    current.grantedUntil, System.currentTimeMillis(), addMs,
                ),
            )
        )
    }

    /**
     * Turning a window on fills in the stored or default times for both ends; turning it off
     * clears both.
     */
    private fun setWindow(weekend: Boolean, on: Boolean) {
        val current = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
        // Turning a window back on reuses any stored ends before the defaults.
        val start = if (on) {
            (if (weekend) current.weekendStart else current.weekdayStart) ?: defaultStart(weekend)
        } else null
        val end = if (on) {
            (if (weekend) current.weekendEnd else current.weekdayEnd) ?: defaultEnd(weekend)
        } else null
        sendPolicy(
            if (weekend) current.copy(weekendStart = start, weekendEnd = end)
            else current.copy(weekdayStart = start, weekdayEnd = end)
        )
    }

    private fun defaultStart(weekend: Boolean) = if (weekend) 600 else 930 // 10:00 : 15:30
    private fun defaultEnd(weekend: Boolean) = if (weekend) 1260 else 1200 // 21:00 : 20:00

    /**
     * One picker serves all four fields; the other end of the window keeps its value or gets
     * the default.
     */
    private fun pickTime(weekend: Boolean, start: Boolean) {
        val current = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
        // The picker opens at the stored time for that field, or its default.
        val minuteOfDay = when {
            weekend && start -> current.weekendStart ?: defaultStart(true)
            weekend -> current.weekendEnd ?: defaultEnd(true)
            start -> current.weekdayStart ?: defaultStart(false)
            else -> current.weekdayEnd ?: defaultEnd(false)
        }
        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(
                if (android.text.format.DateFormat.is24HourFormat(this)) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H
            )
            .setHour(minuteOfDay / 60)
            .setMinute(minuteOfDay % 60)
            .setTitleText(if (start) R.string.app_detail_hours_start else R.string.app_detail_hours_end)
            .build()
        picker.addOnPositiveButtonClickListener {
            // Minute of day, e.g. 21:15 gives 21 * 60 + 15 = 1275.
            val chosen = picker.hour * 60 + picker.minute
            // The policy is read again when the parent confirms, not taken from when the picker
            // opened, so a report or another send in between is not overwritten with older values.
            val c = entry?.let { policyOf(it) } ?: Blob.AppPolicy()
            val updated = when {
                // The other end is filled in too, so picking a time also turns the window on if it
                // was off.
                weekend && start -> c.copy(
                    weekendStart = chosen,
                    weekendEnd = c.weekendEnd ?: defaultEnd(true),
                )
                weekend -> c.copy(
                    weekendStart = c.weekendStart ?: defaultStart(true),
                    weekendEnd = chosen,
                )
                start -> c.copy(
                    weekdayStart = chosen,
                    weekdayEnd = c.weekdayEnd ?: defaultEnd(false),
                )
                else -> c.copy(
                    weekdayStart = c.weekdayStart ?: defaultStart(false),
                    weekdayEnd = chosen,
                )
            }
            sendPolicy(updated)
        }
        picker.show(supportFragmentManager, "app-hours")
    }

    /** Asks the child to uninstall the app, after the parent confirms. */
    private fun confirmUninstall() {
        // The row is taken now, so the dialog and the command name the same app.
        val row = entry ?: return
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.app_requests_deny_title, row.label))
            .setMessage(R.string.all_apps_uninstall_body)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.all_apps_uninstall) { _, _ ->
                ParentSync.commandAsync(
                    this,
                    Blob.Command(
                        type = "manage_app",
                        packageName = row.packageName,
                        action = "uninstall",
                    ),
                ) { result ->
                    runOnUiThread {
                        // "Sent" means the command went out, not that the app is gone.
                        val message =
                            if (result.isSuccess) R.string.all_apps_sent
                            else R.string.app_requests_send_failed
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    companion object {
        /**
         * Set only by open() below.
         */
        private const val EXTRA_PACKAGE = "com.fenletec.parent.APP_DETAIL_PACKAGE"

        /** Suggested limit when the switch is turned on and no limit is set yet. */
        private const val DEFAULT_LIMIT_MIN = 90

        fun open(context: Context, packageName: String) {
            context.startActivity(
                Intent(context, AppDetailActivity::class.java)
                    .putExtra(EXTRA_PACKAGE, packageName)
            )
        }
    }
}
