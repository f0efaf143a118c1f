package com.fenletec.parent.report

import android.content.Context
import android.os.Build
import android.util.Log
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.shared.crypto.Identity
import com.fenletec.shared.report.ConsentRecord
import com.fenletec.shared.report.Feedback
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

/**
 * The parent's consent record: every consent choice is kept together with the version and
 * hash of the terms it was made under.
 *
 * The log is local-first: a record is written on the phone before it is delivered, and
 * records taken while unpaired are held until a channel client exists.
 */
object ConsentLog {

    private const val TAG = "PPConsent"
    private const val FILE = "consent_log.json"

    /** Record a consent choice locally and try to deliver it. */
    fun record(context: Context, choice: Feedback.Consent, termsText: String) {
        val record = ConsentRecord(
            id = UUID.randomUUID().toString(),
            choice = choice.name,
            termsVersion = Feedback.TERMS_VERSION,
            termsSha256 = ConsentRecord.hashOf(termsText),
            agreedAt = System.currentTimeMillis(),
            parentPublicKey = runCatching { Identity.ensure(context).publicKey }.getOrDefault(""),
            appVersion = appVersion(context),
            androidRelease = Build.VERSION.RELEASE,
        )
        // The record is saved undelivered first, so a failed post or a crash leaves it for a later
        // deliverPending() call.
        append(context, record, delivered = false)
        Log.i(TAG, "consent recorded locally: ${choice.name} (terms v${record.termsVersion})")
        // Delivery is network work: off the calling (often main) thread.
        thread(name = "pp-consent") { deliverPending(context) }
    }

    /** Hand every not-yet-delivered record to the channel, stopping at the first failure. */
    fun deliverPending(context: Context) {
        val records = read(context)
        // This also returns on an empty log, since all() of nothing is true, and it avoids looking
        // up the channel when nothing is pending.
        if (records.all { it.optBoolean("delivered") }) return
        val client = ChildRegistry.anyStore(context)?.client()
        if (client == null) {
            Log.i(TAG, "consent record held: not paired yet")
            return
        }
        var changed = false
        for (entry in records) {
            if (entry.optBoolean("delivered")) continue
            // Entries missing a required field are skipped on every pass and keep counting as
            // undelivered.
            val record = fromJson(entry) ?: continue
            runCatching {
                client.postConsent(record.sealed())
                // Only the in-memory entry changes here. The file is updated by a write() after
                // the loop or on failure.
                entry.put("delivered", true)
                changed = true
                Log.i(TAG, "consent record delivered: ${record.choice}")
            }.onFailure {
                Log.w(TAG, "consent record undelivered, will retry on next start", it)
                // Stop at the first failure.
                write(context, records)
                if (changed) Log.i(TAG, "partial delivery saved")
                return
            }
        }
        // Nothing is rewritten when no record was delivered.
        if (changed) write(context, records)
    }

    /** The whole local log, newest last. */
    fun history(context: Context): List<JSONObject> = read(context)

    /** How many records have not yet been delivered. */
    fun undeliveredCount(context: Context): Int =
        read(context).count { !it.optBoolean("delivered") }

    // --- internals ----------------------------------------------------------

    private fun file(context: Context): File = File(context.applicationContext.filesDir, FILE)

    /**
     * An unreadable or malformed file reads as an empty log, and the next append() then writes a
     * log holding only the new record.
     */
    private fun read(context: Context): MutableList<JSONObject> = runCatching {
        val f = file(context)
        if (!f.exists()) return@runCatching mutableListOf()
        val array = JSONArray(f.readText())
        (0 until array.length()).mapNotNull { array.optJSONObject(it) }.toMutableList()
    }.getOrDefault(mutableListOf())

    private fun write(context: Context, entries: List<JSONObject>) {
        runCatching {
            val array = JSONArray()
            entries.forEach { array.put(it) }
            file(context).writeText(array.toString())
        }.onFailure { Log.e(TAG, "could not write the consent log", it) }
    }

    private fun append(context: Context, record: ConsentRecord, delivered: Boolean) {
        val entries = read(context)
        entries.add(record.toJson().put("delivered", delivered))
        write(context, entries)
    }

    private fun fromJson(o: JSONObject): ConsentRecord? = runCatching {
        ConsentRecord(
            id = o.getString("id"),
            choice = o.getString("choice"),
            termsVersion = o.getInt("termsVersion"),
            termsSha256 = o.getString("termsSha256"),
            agreedAt = o.getLong("agreedAt"),
            parentPublicKey = o.optString("parentPublicKey"),
            appVersion = o.optString("appVersion"),
            androidRelease = o.optString("androidRelease"),
        )
    }.getOrNull()

    private fun appVersion(context: Context): String =
        runCatching {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            "${pi.versionName} (${pi.longVersionCode})"
        }.getOrDefault("unknown")
}
