package com.fenletec.parent.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAlert
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ActivityAlertsBinding
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.report.FeedbackConsent
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.report.Feedback
import com.fenletec.shared.report.ReportKey
import com.fenletec.shared.ui.EdgeToEdge
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray

/**
 * The flagged messages of the child in view, newest first. Opening the screen marks them seen;
 * a verdict is stored on the alert and, as far as the parent's sharing choice allows, sent as
 * [Feedback].
 */
class AlertsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAlertsBinding
    private val io = Executors.newSingleThreadExecutor()
    private val adapter = AlertAdapter { alert, concerning -> judge(alert, concerning) }
    private var observed: LiveData<List<ParentAlert>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlertsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.alertsEmpty.text = "No flagged messages."
        binding.alertsList.adapter = adapter
        PullToRefresh.wire(binding.alertsSwipe)
        selectFrom(intent)
        bindChild()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectFrom(intent)
        bindChild()
    }

    override fun onDestroy() {
        super.onDestroy()
        io.shutdown()
    }

    /** A notification hands over the child it is about. */
    private fun selectFrom(intent: Intent?) {
        intent?.getStringExtra(ParentNotifications.EXTRA_CHILD_ID)?.let { ChildRegistry.select(this, it) }
    }

    private fun bindChild() {
        val childId = ParentSync.currentChildId(this)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        observed?.removeObservers(this)
        val dao = ParentDatabase.get(this).alertDao()
        observed = dao.all(childId).also { live ->
            live.observe(this) { alerts ->
                adapter.submitList(alerts)
                binding.alertsEmpty.visibility = if (alerts.isEmpty()) View.VISIBLE else View.GONE
                // Shown on screen is seen, including alerts a pull brings in while it is open.
                if (alerts.any { !it.seen }) io.execute { dao.markAllSeen(childId) }
            }
        }
    }

    private fun judge(alert: ParentAlert, concerning: Boolean) {
        val app = applicationContext
        val consent = FeedbackConsent.current(this)
        val now = System.currentTimeMillis()
        io.execute {
            ParentDatabase.get(app).alertDao()
                .setVerdict(alert.id, if (concerning) VERDICT_GOOD_CATCH else VERDICT_FALSE_ALARM, now)
            feedback(alert, concerning, consent, now)?.let { send(app, it) }
        }
    }

    /** The verdict as [Feedback]; null when the sharing choice lets nothing out. */
    private fun feedback(alert: ParentAlert, concerning: Boolean, consent: Feedback.Consent, now: Long): Feedback? {
        val categories = runCatching {
            JSONArray(alert.categoriesJson).let { a -> (0 until a.length()).map { a.getString(it) } }
        }.getOrDefault(emptyList())
        return Feedback.build(
            id = UUID.randomUUID().toString(),
            consent = consent,
            // Every alert is a message the child's screening flagged.
            systemFlagged = true,
            parentConcerning = concerning,
            parentChanged = false,
            category = alert.category,
            categories = categories,
            score = alert.score,
            severity = alert.severity,
            critical = alert.critical,
            direction = alert.direction,
            modelVersion = alert.modelVersion,
            policyVersion = alert.policyVersion,
            sensitivity = alert.sensitivity,
            // The flagged line is the conversation's last.
            body = AlertAdapter.lines(alert.messagesJson).lastOrNull().orEmpty(),
            judgedAt = now,
        )
    }

    /** Sealed to the provider's report key and posted through the relay; a failure is logged. */
    private fun send(context: Context, feedback: Feedback) {
        val client = ParentSync.channel(context).client() ?: return
        runCatching { client.postReport(feedback.sealed(ReportKey.PUBLIC)) }
            .onFailure { Log.w(TAG, "feedback not sent", it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.alerts, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_sharing) return super.onOptionsItemSelected(item)
        // The cards' hint tells what a verdict shares, so they redraw with the new choice.
        ConsentView.showDialog(this) { adapter.notifyDataSetChanged() }
        return true
    }

    companion object {
        private const val TAG = "PPAlerts"

        /** Verdicts as [Feedback.outcome] names them for a flagged message. */
        const val VERDICT_GOOD_CATCH = "good_catch"
        const val VERDICT_FALSE_ALARM = "false_alarm"
    }
}
