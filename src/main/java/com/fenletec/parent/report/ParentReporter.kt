package com.fenletec.parent.report

import android.content.Context
import android.util.Log

import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.parent.sync.SyncHealth
import com.fenletec.shared.report.Diagnostics
import com.fenletec.shared.report.Report
import com.fenletec.shared.wire.Blob

import org.json.JSONException

import java.io.IOException
import java.util.UUID

/**
 * The parent's side of the diagnostics plumbing: assembles a [Report]
 * from this phone's own facts plus the most recent fresh snapshot
 * reported by the child's phone, and sends it to the server.
 */
object ParentReporter {

    private const val TAG = "PPReport"

    fun compose(context: Context, description: String?): Report {
        // A null or blank description files a crash report, so a user report always carries a
        // non-blank note.
        val kind =
            if (description.isNullOrBlank()) Report.Kind.CRASH else Report.Kind.USER
        val snapshot = latestSnapshot(context)
        return Report.build(
            id = UUID.randomUUID().toString(),
            kind = kind,
            side = Report.Side.PARENT,
            createdAt = System.currentTimeMillis(),
            installId = Diagnostics.installId(context),
            app = Diagnostics.appFacts(context),
            device = Diagnostics.deviceFacts(),
            description = description,
            facts = facts(context),
            log = Diagnostics.logTail(),
            // The child phone's own reported facts; empty when there is
            // no fresh snapshot.
            childFacts = snapshot?.facts ?: emptyMap(),
            // Likewise: the child phone's own recent log lines.
            childLog = snapshot?.log ?: emptyList(),
        )
    }

    /**
     * Only a snapshot that passes isFresh is attached; otherwise this is null and both peer fields
     * come out empty.
     */
    private fun latestSnapshot(context: Context): ChildSnapshotStore.Snapshot? =
        ChildSnapshotStore.latest(context)
            ?.takeIf { it.isFresh() }

    /**
     * Sends a `collect_diagnostics` command to the child's phone.
     * [onSent] only confirms the command was queued.
     */
    fun requestChildSnapshot(context: Context, onSent: (Result<Unit>) -> Unit = {}) {
        ParentSync.commandAsync(
            context,
            Blob.Command("collect_diagnostics"),
            onSent = onSent,
        )
    }

    /** Facts for the *crash* path: must not itself be able to throw. */
    fun crashFacts(context: Context): Map<String, String> =
        runCatching { facts(context) }
            .getOrElse { mapOf("facts" to "FAILED: ${it.javaClass.simpleName}") }

    private fun facts(context: Context): Map<String, String> {
        // The first paired child's store, as the update check and the crash upload use.
        val store = ChildRegistry.anyStore(context)
        // Insertion order is kept, so the facts appear in the report in the order they are added
        // below.
        val map = linkedMapOf<String, String>()
        map["paired"] = if (store != null) "yes" else "no"
        // ── The parent app's own sync health ──
        map["serverLastReached"] = age(SyncHealth.lastServerOkAt(context))
        map["childLastSeen"] = age(SyncHealth.lastChildSeenAt(context))
        map["lastSnapshot"] = age(SyncHealth.lastSnapshotArrivedAt(context))
        // The key is only present when an error is recorded, so an absent key means no error.
        SyncHealth.lastError(context)?.let { map["lastSyncError"] = it }
        // ── The other side's build/health, as last reported ──
        val child = ParentSync.childAppInfo(context)
        // A version code of zero or below is treated as never reported by the child.
        map["childAppVersion"] = if (child.versionCode > 0) "${child.versionName} (${child.versionCode})" else "not reported"
        child.screeningHealth?.let { map["childScreening"] = it }
        child.fenceHealth?.let { map["childGeofencing"] = it }
        // ── Update health, as reported by the child ──
        child.updateError?.let { map["childUpdateError"] = it }
        map["childUsbDebuggingBlocked"] = if (child.usbDebuggingBlocked) "yes" else "no"
        store?.baseUrl?.let { map["server"] = it }
        return map
    }

    /** A human age for a reported instant ("never" when it has not
     *  been reported yet). */
    private fun age(at: Long): String =
        if (at <= 0L) "never" else {
            // Integer division truncates: 59 s gives 0 ("just now"), 90 min gives "90 min ago",
            // and 150 min gives "2 h ago". A timestamp in the future also reads "just now".
            val mins = (System.currentTimeMillis() - at) / 60_000
            when {
                mins < 1 -> "just now"
                mins < 120 -> "$mins min ago"
                else -> "${mins / 60} h ago"
            }
        }

    @Throws(IOException::class, JSONException::class)
    fun send(context: Context, report: Report) {
        // An unpaired phone fails here, before any upload, so the stored snapshot is kept.
        val client = ChildRegistry.anyStore(context)?.client()
            ?: throw IOException("Not paired with a child's phone yet")
        val id = client.postReport(report.sealed())
        Log.i(TAG, "filed ${report.kind.name.lowercase()} report as #$id")
        // Only reached once the server has accepted the report; a failed
        // upload throws before this, keeping the snapshot available.
        ChildSnapshotStore.clear(context)
    }
}
