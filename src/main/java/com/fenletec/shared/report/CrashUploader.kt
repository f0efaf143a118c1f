package com.fenletec.shared.report

import android.content.Context
import android.util.Log
import com.fenletec.shared.net.SyncClient
import java.util.UUID

/**
 * Files whatever the previous run left behind, as a crash report.
 */
object CrashUploader {

    private const val TAG = "PPReport"

    /**
     * Send every pending record, stopping at the first failure. Records that
     * were not sent stay on disk for the next start.
     */
    fun uploadPending(context: Context, side: Report.Side, client: SyncClient?, facts: Map<String, String> = emptyMap()) {
        val pending = CrashCatcher.pending(context)
        if (pending.isEmpty()) return
        // No client means not paired: the records wait.
        if (client == null) {
            Log.i(TAG, "${pending.size} crash record(s) held: not paired yet")
            return
        }
        // Files come oldest first, so a failure leaves the newer records waiting behind it.
        for (file in pending) {
            val crash = CrashCatcher.read(file)
            if (crash == null) {
                // Unreadable is not retryable, so it is dropped.
                Log.w(TAG, "discarding unreadable crash record ${file.name}")
                file.delete()
                continue
            }
            // A fresh id is made on every attempt, so a record retried on a later start is filed
            // under a new id.
            val report = Report.build(
                id = UUID.randomUUID().toString(),
                kind = Report.Kind.CRASH,
                side = side,
                createdAt = System.currentTimeMillis(),
                installId = Diagnostics.installId(context),
                app = Diagnostics.appFacts(context),
                device = Diagnostics.deviceFacts(),
                facts = facts,
                crash = crash,
                log = Diagnostics.logTail(),
            )
            val result = runCatching { client.postReport(report.sealed()) }
            result.onSuccess {
                Log.i(TAG, "crash from ${crash.happenedAt} filed as #$it")
                // Deleted only after the post succeeds. A thrown error leaves the file in place.
                file.delete()
            }.onFailure {
                Log.w(TAG, "crash upload failed, keeping ${file.name} for next start", it)
                // Returns from uploadPending, not just the loop body, so no later record is tried.
                return
            }
        }
    }
}
