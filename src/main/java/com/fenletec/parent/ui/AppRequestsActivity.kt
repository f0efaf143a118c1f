package com.fenletec.parent.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAppRequest
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ActivityAppRequestsBinding
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob
import java.util.concurrent.Executors

/**
 * Apps the child installed that wait for the parent ([AppRequestAdapter]). Approving allows the
 * app on the child's phone; denying has it uninstalled. A decision that reached the relay takes
 * the request off the list.
 */
class AppRequestsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppRequestsBinding
    private val adapter = AppRequestAdapter(
        onViewInStore = { openInPlayStore(it) },
        onApprove = { approve(it) },
        onDeny = { confirmDeny(it) },
    )
    private var requests: List<ParentAppRequest> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppRequestsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.appRequestsList.adapter = adapter
        PullToRefresh.wire(binding.appRequestsSwipe)

        ParentDatabase.get(this).appRequestDao().all(ParentSync.currentChildId(this)).observe(this) {
            requests = it
            adapter.submitList(it)
            binding.appRequestsEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun approve(request: ParentAppRequest) = decide(request, approveCommand(request)) { ok ->
        toast(if (ok) getString(R.string.app_requests_approved, request.label) else getString(R.string.app_requests_send_failed))
    }

    private fun confirmDeny(request: ParentAppRequest) {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.app_requests_deny_title, request.label))
            .setMessage(R.string.app_requests_deny_body)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.app_requests_deny) { _, _ ->
                decide(request, Blob.Command("manage_app", packageName = request.packageName, action = "uninstall")) { ok ->
                    toast(if (ok) getString(R.string.app_requests_denied, request.label) else getString(R.string.app_requests_send_failed))
                }
            }
            .show()
    }

    private fun confirmApproveAll() {
        val all = requests
        if (all.isEmpty()) return
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.app_requests_approve_all_title)
            .setMessage(getString(R.string.app_requests_approve_all_body, all.size.toString()))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.app_requests_approve_all) { _, _ ->
                var answered = 0
                var sent = 0
                for (request in all) {
                    decide(request, approveCommand(request)) { ok ->
                        answered++
                        if (ok) sent++
                        if (answered == all.size) toast(
                            if (sent == all.size) getString(R.string.app_requests_approve_all_done, sent.toString())
                            else getString(R.string.app_requests_approve_all_partial, sent.toString(), all.size.toString()),
                        )
                    }
                }
            }
            .show()
    }

    /** Sends [command] for [request]'s child; once sent, the request leaves the list. [done] on the main thread. */
    private fun decide(request: ParentAppRequest, command: Blob.Command, done: (Boolean) -> Unit) {
        val dao = ParentDatabase.get(this).appRequestDao()
        ParentSync.commandAsync(this, command, request.childId) { result ->
            if (result.isSuccess) io.execute { dao.delete(request.childId, request.packageName) }
            done(result.isSuccess)
        }
    }

    private fun approveCommand(request: ParentAppRequest) = Blob.Command(
        type = "set_app_policy",
        packageName = request.packageName,
        policy = Blob.AppPolicy(availability = "allowed"),
    )

    private fun openInPlayStore(request: ParentAppRequest) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Blob.playStoreUrl(request.packageName)))
        runCatching { startActivity(intent) }
            .onFailure { Toast.makeText(this, R.string.app_requests_no_store, Toast.LENGTH_SHORT).show() }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.app_requests, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_approve_all) return super.onOptionsItemSelected(item)
        confirmApproveAll()
        return true
    }

    private companion object {
        /** Room work; shared, as a decision's answer may come after the screen is gone. */
        val io = Executors.newSingleThreadExecutor()
    }
}
