package com.fenletec.shared.report

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Records uncaught exceptions to disk.
 *
 * The catcher runs inside the thing that just crashed, so it only builds a
 * small JSON file in app-private storage and nothing else. Uploading happens
 * on a later start. The original exception is then handed to the previous
 * default handler, so normal crash behaviour is kept.
 */
object CrashCatcher {

    private const val TAG = "PPReport"
    private const val DIR = "crashes"
    /** Bound on the number of records kept on disk. */
    private const val MAX_PENDING = 5
    private const val MAX_FRAMES = 60

    fun install(context: Context) {
        val app = context.applicationContext
        // Taken before replacing it, so the crash can still be passed on.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            // A failure in capture must never stop the previous handler
            // from running.
            runCatching { write(app, thread, error) }
                .onFailure { Log.e(TAG, "could not record crash", it) }
            // With no earlier handler, nothing more runs after the record is written.
            previous?.uncaughtException(thread, error)
        }
    }

    private fun write(app: Context, thread: Thread, error: Throwable) {
        val dir = File(app.filesDir, DIR).apply { mkdirs() }
        val record = JSONObject()
            .put("type", error.javaClass.name)
            .put("message", Redact.line(error.message.orEmpty()))
            .put("thread", thread.name)
            .put("happenedAt", System.currentTimeMillis())
            .put("stack", JSONArray(frames(error)))
        // The name is the write time in milliseconds; prune and pending order files by name.
        File(dir, "${System.currentTimeMillis()}.json").writeText(record.toString())
        // Pruning after the write counts the new record: with seven files, the two oldest go.
        prune(dir)
    }

    /**
     * The cause chain, not just the top, up to five throwables deep.
     */
    private fun frames(error: Throwable?): List<String> {
        val out = ArrayList<String>()
        var cause: Throwable? = error
        var depth = 0
        // The depth bound also ends the loop if a cause chain points back on itself.
        while (cause != null && depth < 5) {
            if (depth > 0) out += "caused by ${cause.javaClass.name}: ${Redact.line(cause.message.orEmpty())}"
            // At most 60 frames per throwable, so up to 300 frame lines in all.
            out += cause.stackTrace.take(MAX_FRAMES).map { "  at $it" }
            cause = cause.cause
            depth++
        }
        return out
    }

    /**
     * Keep only the most recent [MAX_PENDING].
     */
    private fun prune(dir: File) {
        // A missing or unreadable directory gives null, and nothing is pruned.
        val files = dir.listFiles() ?: return
        files.sortedBy { it.name }.let { sorted ->
            if (sorted.size <= MAX_PENDING) return
            sorted.take(sorted.size - MAX_PENDING).forEach { it.delete() }
        }
    }

    /** Records waiting to be filed, oldest first. */
    fun pending(context: Context): List<File> {
        val dir = File(context.applicationContext.filesDir, DIR)
        return dir.listFiles()?.sortedBy { it.name } ?: emptyList()
    }

    fun read(file: File): Report.Crash? = runCatching {
        // Any parse failure returns null. Absent fields fall back to empty strings and 0.
        val o = JSONObject(file.readText())
        Report.Crash(
            type = o.optString("type"),
            message = o.optString("message"),
            threadName = o.optString("thread"),
            stack = o.optJSONArray("stack")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty(),
            happenedAt = o.optLong("happenedAt"),
        )
    }.getOrNull()
}
