package com.fenletec.parent.report

import android.content.Context
import android.util.Log
import com.fenletec.shared.wire.Blob
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Holds the latest diagnostics the child pushed. Only the newest snapshot is kept.
 *
 * Anything that fails is swallowed.
 */
object ChildSnapshotStore {

    data class Snapshot(
        val facts: Map<String, String>,
        val log: List<String>,
        val receivedAt: Long,
    ) {
        /** True when this snapshot was received less than [FRESH_FOR_MS] before [now]. */
        fun isFresh(now: Long = System.currentTimeMillis()): Boolean =
            now - receivedAt < FRESH_FOR_MS
    }

    /**
     * Ten minutes, which is 600,000 ms. A snapshot received at t is fresh for any now below t +
     * 600,000.
     */
    const val FRESH_FOR_MS: Long = 10 * 60 * 1000

    private const val FILE = "child_diagnostics.json"
    private const val TAG = "PPReport"

    private fun file(context: Context): File =
        File(context.applicationContext.filesDir, FILE)

    /** Store a freshly-received snapshot, replacing any older one. */
    fun save(context: Context, d: Blob.Diagnostics) {
        runCatching {
            val obj = JSONObject().put("receivedAt", System.currentTimeMillis())
            val facts = JSONArray()
            // Facts are stored as an ordered array of {k, v} objects. latest() rebuilds them in
            // this order, and if a key repeats, the later entry wins.
            d.facts.forEach { (k, v) -> facts.put(JSONObject().put("k", k).put("v", v)) }
            obj.put("facts", facts).put("log", JSONArray(d.log))
            // writeText replaces the whole file, so only the newest snapshot survives.
            file(context).writeText(obj.toString())
            Log.i(TAG, "child diagnostics stored: ${d.facts.size} fact(s), ${d.log.size} log line(s)")
        }.onFailure { Log.w(TAG, "could not store child diagnostics", it) }
    }

    /** The latest snapshot, or null if none has been received or it cannot be read. */
    fun latest(context: Context): Snapshot? = runCatching {
        val f = file(context)
        // This returns null from latest() directly, so no snapshot having been received is not
        // treated as a failure.
        if (!f.exists()) return null
        val obj = JSONObject(f.readText())
        val facts = linkedMapOf<String, String>()
        obj.optJSONArray("facts")?.let { a ->
            for (i in 0 until a.length()) {
                val entry = a.optJSONObject(i) ?: continue
                // A missing k or v reads as an empty string rather than skipping the entry.
                facts[entry.optString("k")] = entry.optString("v")
            }
        }
        val log = obj.optJSONArray("log")?.let { a ->
            (0 until a.length()).map { a.optString(it) }
        } ?: emptyList()
        // A missing receivedAt reads as 0, so isFresh() is false for any current clock.
        Snapshot(facts, log, obj.optLong("receivedAt"))
    }.getOrNull()

    fun clear(context: Context) {
        // The delete result is ignored, and a file that was never there counts as cleared.
        runCatching { file(context).delete() }
    }
}
