/*
 * Runs the problem-report screen. On creation it asks the child device for a snapshot through
 * ParentReporter, then keeps pulling with ParentSync and checking ChildSnapshotStore until a fresh
 * snapshot appears or the attempts run out. The trimmed description feeds both the preview and
 * send. Each of them composes the report on one background thread and posts the result back
 * through a main-looper Handler. onDestroy clears pending posts and shuts the executor down.
 */
package com.fenletec.parent.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.color.MaterialColors
import com.fenletec.parent.R
import com.fenletec.parent.databinding.ActivityReportProblemBinding
import com.fenletec.parent.report.ChildSnapshotStore
import com.fenletec.parent.report.ParentReporter
import com.fenletec.parent.sync.ParentSync
import java.util.concurrent.Executors

/**
 * The "Send a problem report" screen. Asks the child device for a fresh snapshot,
 * offers a free description box, a preview of exactly what will be sent, and
 * one-tap send.
 */
class ReportProblemActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReportProblemBinding

    /**
     * A single thread, so preview renders and sends run one at a time, in the order they were
     * submitted.
     */
    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Guards against a second send while one is in flight. It is set in send() and cleared in the
     * posted callback, so it is only touched on the main thread.
     */
    private var sending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportProblemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pads the root by the system bar insets so the content sits clear of the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sb.left, sb.top, sb.right, sb.bottom)
            insets
        }
        setSupportActionBar(binding.toolbar)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        requestChildSnapshot()

        binding.send.setOnClickListener { send() }
        binding.togglePreview.setOnClickListener { togglePreview() }
        binding.description.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps an open preview in step with typing. Each change queues a fresh compose on
                // io.
                if (previewShowing()) renderPreview()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    // -- Asking the child device for a fresh snapshot ---------------------------

    private fun requestChildSnapshot() {
        childSnapshotStatus(R.string.report_child_asking)
        ParentReporter.requestChildSnapshot(this) { result ->
            main.post {
                if (result.isFailure) childSnapshotStatus(R.string.report_child_unreachable)
                // Failure shows the unreachable text and stops. Success starts polling with 8
                // attempts: the store is checked at 8, 7, ..., 0, which is nine checks with eight
                // pulls between them. That means at least 24 s before "no answer".
                if (result.isSuccess) pollForSnapshot(attemptsLeft = 8)
            }
        }
    }

    /**
     * Poll for the child's snapshot reply. We keep pulling and stop as soon as a
     * fresh snapshot has been stored, or report that no answer came after the
     * last attempt.
     */
    private fun pollForSnapshot(attemptsLeft: Int) {
        // A pull callback can post a retry after onDestroy has cleared the handler, so this stops
        // the loop once the screen is going away.
        if (isFinishing || isDestroyed) return
        val snap = ChildSnapshotStore.latest(this)
        if (snap != null && snap.isFresh()) {
            childSnapshotStatus(R.string.report_child_arrived)
            // Recomposes an open preview now that a fresh snapshot is stored.
            if (previewShowing()) renderPreview()
            return
        }
        if (attemptsLeft <= 0) {
            childSnapshotStatus(R.string.report_child_no_answer)
            return
        }
        // The next check waits for the pull to finish and then SNAPSHOT_POLL_MS more, so the gaps
        // are the pull time plus 3 s.
        ParentSync.pullAsync(this) {
            main.postDelayed({ pollForSnapshot(attemptsLeft - 1) }, SNAPSHOT_POLL_MS)
        }
    }

    private fun childSnapshotStatus(res: Int) {
        binding.childStatus.text = getString(res)
        binding.childStatus.visibility = View.VISIBLE
    }

    // -- Preview ----------------------------------------------------------------

    private fun previewShowing(): Boolean = binding.preview.visibility == View.VISIBLE

    private fun togglePreview() {
        if (previewShowing()) {
            binding.preview.visibility = View.GONE
            binding.togglePreview.setText(R.string.report_show_preview)
        } else {
            // Rendered before the panel is made visible, so the text starts loading as it appears.
            renderPreview()
            binding.preview.visibility = View.VISIBLE
            binding.togglePreview.setText(R.string.report_hide_preview)
        }
    }

    private fun renderPreview() {
        // Read on the main thread before switching to io; the view must not be read from the
        // worker. Trimmed as send() trims it, so the preview is what would be sent.
        val description = binding.description.text?.toString()?.trim()
        // Composing and formatting run off the main thread. The single-thread order means the last
        // queued render is the last to post, so it wins.
        io.execute {
            val json = ParentReporter.compose(this, description).toJson().toString(2)
            main.post { binding.preview.text = json }
        }
    }

    // -- Sending ----------------------------------------------------------------

    private fun send() {
        if (sending) return
        // Null text becomes "" and whitespace-only input trims to empty. Either is rejected before
        // the button is disabled.
        val description = binding.description.text?.toString()?.trim().orEmpty()
        if (description.isEmpty()) {
            status(getString(R.string.report_empty), isError = true)
            return
        }
        sending = true
        binding.send.isEnabled = false
        status(getString(R.string.report_sending), isError = false)

        io.execute {
            // Any exception from compose or send becomes a failure result, so the button is always
            // re-enabled in the post below.
            val outcome = runCatching {
                val report = ParentReporter.compose(this, description)
                ParentReporter.send(this, report)
            }
            main.post {
                sending = false
                binding.send.isEnabled = true
                outcome.fold(
                    onSuccess = { showSent() },
                    onFailure = {
                        val reason = it.message ?: it.javaClass.simpleName
                        status(getString(R.string.report_failed, reason), isError = true)
                    },
                )
            }
        }
    }

    private fun showSent() {
        // Hide the keyboard, swap the form for the confirmation panel.
        currentFocus?.let {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, 0)
        }
        binding.form.visibility = View.GONE
        binding.sentPanel.visibility = View.VISIBLE
        // The listener is set only once the confirmation panel is shown.
        binding.done.setOnClickListener { finish() }
    }

    private fun status(text: String, isError: Boolean) {
        binding.status.text = text
        binding.status.visibility = View.VISIBLE
        // Errors use the status_bad colour. Other messages use the theme's colorPrimary read from
        // the view.
        binding.status.setTextColor(
            if (isError) ContextCompat.getColor(this, R.color.status_bad)
            else MaterialColors.getColor(binding.status, com.google.android.material.R.attr.colorPrimary),
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued poll retries and pending UI posts before the executor stops taking work.
        main.removeCallbacksAndMessages(null)
        io.shutdown()
    }

    private companion object {
        /**
         * Delay between the end of a pull and the next snapshot check.
         */
        const val SNAPSHOT_POLL_MS = 3_000L
    }
}
