package com.fenletec.parent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.data.ParentPendingOp
import com.fenletec.parent.data.ParentRequest
import com.fenletec.parent.data.ParentRosterEntry
import com.fenletec.parent.databinding.ActivityMainBinding
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.parent.sync.SyncHealth
import com.fenletec.parent.update.UpdateFlow
import com.fenletec.shared.safety.SensitivityLevel
import com.fenletec.shared.safety.WebAccessLevel
import com.fenletec.shared.safety.WordFilterLevel
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob
import java.util.concurrent.Executors

/**
 * The dashboard for the child in view: sync status, contact requests to approve or block, the
 * approved and blocked numbers, contact gating and the three filter cards. The menu leads to every
 * other screen.
 *
 * Roster changes are kept as [ParentPendingOp]s (rows marked pending) until the child acks them;
 * a pull replays what is still queued.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private val io = Executors.newSingleThreadExecutor()

    private val requests = RequestsAdapter(onApprove = { decide(it, approve = true) }, onBlock = { decide(it, approve = false) })
    private val contacts = RosterAdapter("Remove") { rosterOp(it, ParentPendingOp.OP_REMOVE) }
    private val blocked = RosterAdapter("Unblock") { rosterOp(it, ParentPendingOp.OP_UNBLOCK) }

    /** The child in view, and the lists observed for it. */
    private var childId = ""
    private var observed: List<LiveData<*>> = emptyList()
    private var blockedNow: List<ParentRosterEntry> = emptyList()

    /** True while render() sets the switches, so their listeners send nothing. */
    private var rendering = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)

        selectFrom(intent)
        binding.list.adapter = requests
        binding.contactsList.adapter = contacts
        binding.blockedList.adapter = blocked
        PullToRefresh.wire(binding.swipeRefresh)
        binding.pairButton.setOnClickListener { startActivity(Intent(this, PairingActivity::class.java)) }
        binding.addContactButton.setOnClickListener { askContact() }
        binding.unblockAllButton.setOnClickListener {
            blockedNow.filter { !it.pending }.forEach { rosterOp(it, ParentPendingOp.OP_UNBLOCK) }
        }
        wireSettings()
        // First start: the setup wizard comes first.
        if (savedInstanceState == null && !SetupActivity.isDone(this)) startActivity(Intent(this, SetupActivity::class.java))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectFrom(intent)
    }

    override fun onResume() {
        super.onResume()
        // Another screen may have changed the child in view (pairing, adding, removing one).
        bindChild()
        // Fresh data each time the dashboard comes to the front.
        ParentSync.pullAsync(this) { if (!isDestroyed) bindChild() }
    }

    override fun onDestroy() {
        super.onDestroy()
        io.shutdown()
    }

    /** A notification hands over the child it is about. */
    private fun selectFrom(intent: Intent?) {
        intent?.getStringExtra(ParentNotifications.EXTRA_CHILD_ID)?.let { ChildRegistry.select(this, it) }
    }

    /** Toolbar, lists and status for the selected child. */
    private fun bindChild() {
        val id = ParentSync.currentChildId(this)
        ChildSwitcher.bind(this, binding.toolbar, id) { bindChild() }
        if (id != childId) observe(id)
        render()
    }

    private fun observe(id: String) {
        childId = id
        observed.forEach { it.removeObservers(this) }
        val db = ParentDatabase.get(this)
        val pending = db.requestDao().withState(childId, ParentRequest.STATE_PENDING)
        val approved = db.rosterDao().byKind(childId, ParentRosterEntry.KIND_APPROVED)
        val blockedList = db.rosterDao().byKind(childId, ParentRosterEntry.KIND_BLOCKED)
        pending.observe(this) {
            requests.submit(it)
            binding.empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            binding.list.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
        approved.observe(this) {
            contacts.submit(it)
            binding.contactsEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        blockedList.observe(this) {
            blockedNow = it
            blocked.submit(it)
            binding.blockedEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            binding.unblockAllButton.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
        observed = listOf(pending, approved, blockedList)
    }

    // -- Status and settings, from what the child's phone last reported --------

    private fun render() {
        val paired = ParentSync.channel(this).isPaired
        val status = SyncHealth.status(this, paired)
        binding.pairButton.visibility = if (paired) View.GONE else View.VISIBLE
        binding.status.text = when (status) {
            SyncHealth.Status.NotPaired -> getString(R.string.not_connected)
            SyncHealth.Status.Connecting -> "Connecting…"
            is SyncHealth.Status.Healthy -> "Connected"
            is SyncHealth.Status.ServerUnreachable -> "Can't reach the sync server"
            is SyncHealth.Status.ChildSilent -> "The child's phone is not answering"
        }
        binding.statusDetail.text = when (status) {
            SyncHealth.Status.NotPaired -> "Pair your child's phone to start."
            SyncHealth.Status.Connecting -> ""
            is SyncHealth.Status.Healthy -> status.childSeenAgoMs?.let { "Child's phone seen " + Elapsed.describeFreshness(it) }.orEmpty()
            is SyncHealth.Status.ServerUnreachable -> status.error.orEmpty()
            is SyncHealth.Status.ChildSilent -> "Not heard from for " + Elapsed.describe(status.forMs)
        }

        val info = ParentSync.childAppInfo(this, childId)
        binding.screeningHealthLine.visibility = if (paired) View.VISIBLE else View.GONE
        binding.screeningHealthLine.text = getString(R.string.message_screening) + ": " + screening(info.screeningHealth)

        rendering = true
        val reported = info != Blob.State()
        binding.gatingSwitch.isChecked = chosen(SET_GATING, info.contactGating.takeIf { reported }?.toString()) == "true"
        showSensitivity(SensitivityLevel.fromKey(chosen(SET_SENSITIVITY, info.sensitivity)) ?: SensitivityLevel.DEFAULT)
        showWordFilter(WordFilterLevel.fromKey(chosen(SET_WORD_FILTER, info.wordFilterLevel)) ?: WordFilterLevel.DEFAULT)
        showWebLevel(WebAccessLevel.fromKey(chosen(SET_WEB_LEVEL, info.webAccessLevel)) ?: WebAccessLevel.DEFAULT)
        binding.webFilterSwitch.isChecked =
            chosen(SET_WEB_FILTER, info.webFilterState?.let { if (it == "off") "off" else "on" }) != "off"
        binding.webFilterStatusLine.text = when (info.webFilterState) {
            "pinned" -> "On"
            "off" -> "Off"
            "fallback" -> "Suspended — can't reach the filter server"
            else -> "Not reported yet"
        }
        binding.webBlockUnknownSwitch.isChecked =
            chosen(SET_WEB_BLOCK_UNKNOWN, null)?.toBoolean() ?: WebAccessLevel.BLOCK_UNCATEGORISED_DEFAULT
        rendering = false
    }

    /** The child's reported screening health, in a parent's words (as About shows it). */
    private fun screening(health: String?): String = when {
        health.isNullOrBlank() -> "Not reported yet"
        health.startsWith("ok:") -> "Active — model " + health.removePrefix("ok:")
        health.startsWith("unavailable:") -> "NOT RUNNING (" + health.removePrefix("unavailable:") + ")"
        else -> health
    }

    private fun showSensitivity(level: SensitivityLevel) {
        binding.sensitivitySlider.value = level.position.toFloat()
        binding.sensitivityLevelLabel.text = getString(R.string.sensitivity_title) + ": " + level.label
        binding.sensitivitySummary.text = level.summary
    }

    private fun showWordFilter(level: WordFilterLevel) {
        binding.wordFilterSlider.value = level.position.toFloat()
        binding.wordFilterLevelLabel.text = getString(R.string.word_filter) + ": " + level.label
        binding.wordFilterSummary.text = level.summary
    }

    private fun showWebLevel(level: WebAccessLevel) {
        binding.webLevelSlider.value = level.position.toFloat()
        binding.webLevelLabel.text = getString(R.string.web_access_level) + ": " + level.label
        binding.webLevelSummary.text = level.summary
    }

    private fun wireSettings() {
        binding.sensitivitySlider.valueTo = (SensitivityLevel.entries.size - 1).toFloat()
        binding.wordFilterSlider.valueTo = (WordFilterLevel.entries.size - 1).toFloat()
        binding.webLevelSlider.valueTo = (WebAccessLevel.entries.size - 1).toFloat()
        onSlide(binding.sensitivitySlider) {
            SensitivityLevel.fromPosition(it).also(::showSensitivity).let { l -> send(SET_SENSITIVITY, l.key) }
        }
        onSlide(binding.wordFilterSlider) {
            WordFilterLevel.fromPosition(it).also(::showWordFilter).let { l -> send(SET_WORD_FILTER, l.key) }
        }
        onSlide(binding.webLevelSlider) {
            WebAccessLevel.fromPosition(it).also(::showWebLevel).let { l -> send(SET_WEB_LEVEL, l.key) }
        }
        binding.gatingSwitch.setOnCheckedChangeListener { _, on -> if (!rendering) send(SET_GATING, on.toString()) }
        binding.webFilterSwitch.setOnCheckedChangeListener { _, on -> if (!rendering) send(SET_WEB_FILTER, if (on) "on" else "off") }
        binding.webBlockUnknownSwitch.setOnCheckedChangeListener { _, on ->
            if (!rendering) send(SET_WEB_BLOCK_UNKNOWN, on.toString())
        }
        binding.sensitivityExplain.setOnClickListener { explain(R.string.sensitivity_title, SensitivityLevel.EXPLANATION) }
        binding.wordFilterExplain.setOnClickListener {
            explain(R.string.word_filter, WordFilterLevel.entries.joinToString("\n") { "${it.label}: ${it.summary}" })
        }
        binding.webFilterExplain.setOnClickListener { explain(R.string.web_filtering, WebAccessLevel.EXPLANATION) }
    }

    private fun onSlide(slider: Slider, picked: (Int) -> Unit) {
        slider.addOnChangeListener { _, value, fromUser -> if (fromUser) picked(value.toInt()) }
    }

    private fun explain(title: Int, text: String) {
        MaterialAlertDialogBuilder(this).setTitle(title).setMessage(text).setPositiveButton("OK", null).show()
    }

    /** What the child reported, else what this phone last sent it. */
    private fun chosen(type: String, reported: String?): String? =
        reported ?: getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("$childId|$type", null)

    /** Sends one setting to the child and remembers it until the child reports its own. */
    private fun send(type: String, value: String) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("$childId|$type", value).apply()
        ParentSync.commandAsync(this, Blob.Command(type, value), childId) { result ->
            result.onFailure { toast("Not sent: ${it.message}") }
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    // -- Contact requests and the roster ----------------------------------------

    /** Approve adds the number to the child's contacts; block adds it to the blocked numbers. */
    private fun decide(request: ParentRequest, approve: Boolean) {
        val child = childId
        val state = if (approve) ParentRequest.STATE_APPROVED else ParentRequest.STATE_BLOCKED
        val entry = ParentRosterEntry(
            childId = child,
            name = request.name?.takeIf { it.isNotBlank() } ?: request.number,
            number = request.number,
            phoneKey = request.phoneKey,
            kind = if (approve) ParentRosterEntry.KIND_APPROVED else ParentRosterEntry.KIND_BLOCKED,
        )
        io.execute {
            ParentDatabase.get(this).requestDao().setState(child, request.phoneKey, state)
            ParentNotifications.refresh(this)
        }
        queue(entry, if (approve) ParentPendingOp.OP_ADD else ParentPendingOp.OP_BLOCK)
    }

    /** Remove or unblock one row. */
    private fun rosterOp(entry: ParentRosterEntry, op: String) = queue(entry, op)

    /**
     * Marks the row pending, keeps the op until the child acks it, and sends it now. A failed
     * send stays queued; the next pull sends it again.
     */
    private fun queue(entry: ParentRosterEntry, op: String) {
        val dao = ParentDatabase.get(this).rosterDao()
        io.execute {
            if (op == ParentPendingOp.OP_ADD || op == ParentPendingOp.OP_BLOCK) {
                dao.insert(entry.copy(id = 0, pending = true))
            } else {
                dao.setPending(entry.childId, entry.phoneKey, entry.kind, true)
            }
            dao.putOp(ParentPendingOp(entry.childId, entry.phoneKey, op, entry.name, entry.number))
            ParentSync.commandAsync(this, rosterCommand(op, entry.name, entry.number), entry.childId) { result ->
                result.onFailure { toast("Not sent yet; it will be sent on the next sync.") }
            }
        }
    }

    private fun askContact() {
        val name = EditText(this).apply { hint = "Name" }
        val number = EditText(this).apply { hint = "Number"; inputType = InputType.TYPE_CLASS_PHONE }
        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val p = (16 * resources.displayMetrics.density).toInt()
            setPadding(p, p, p, 0)
            addView(name)
            addView(number)
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.approved_contacts)
            .setView(body)
            .setPositiveButton(R.string.add) { _, _ ->
                val n = number.text.toString().trim()
                val key = n.filter { it.isDigit() }
                if (key.isEmpty()) return@setPositiveButton
                val label = name.text.toString().trim().ifEmpty { n }
                queue(ParentRosterEntry(childId = childId, name = label, number = n, phoneKey = key,
                    kind = ParentRosterEntry.KIND_APPROVED), ParentPendingOp.OP_ADD)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // -- Menu ----------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val screen = when (item.itemId) {
            R.id.action_alerts -> AlertsActivity::class.java
            R.id.action_app_requests -> AppRequestsActivity::class.java
            R.id.action_location -> LocationActivity::class.java
            R.id.action_web_history -> WebHistoryActivity::class.java
            R.id.action_call_log -> CallLogActivity::class.java
            R.id.action_all_apps -> AllAppsActivity::class.java
            R.id.action_advanced -> AdvancedActivity::class.java
            R.id.action_report_problem -> ReportProblemActivity::class.java
            R.id.action_about -> AboutActivity::class.java
            R.id.action_add_child -> { AddChild.offer(this); return true }
            R.id.action_check_update -> { UpdateFlow.start(this); return true }
            R.id.action_sharing -> { ConsentView.showDialog(this); return true }
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    companion object {
        /** This phone's last sent settings, per child ("childId|type"). */
        private const val PREFS = "pp_parent_settings"

        /** Command types this screen sends (value: a level key, "true"/"false", "on"/"off"). */
        const val SET_SENSITIVITY = "set_sensitivity"
        const val SET_WORD_FILTER = "set_word_filter"
        const val SET_WEB_LEVEL = "set_web_level"
        const val SET_WEB_FILTER = "set_web_filter"
        const val SET_WEB_BLOCK_UNKNOWN = "set_web_block_unknown"
        const val SET_GATING = "set_contact_gating"
        const val ROSTER_OP = "roster_op"

        /** A roster change for the child: action = the [ParentPendingOp] op, value = the number. */
        fun rosterCommand(op: String, name: String, number: String) =
            Blob.Command(ROSTER_OP, value = number, action = op, name = name)
    }
}
