package com.fenletec.shared.report

import android.content.Context
import android.os.Build
import java.util.UUID

/**
 * Facts that identify or describe an error report: the install, the app, the device and the log.
 *
 * INSTALL ID
 * ----------
 * A random UUID in SharedPreferences. It identifies THIS INSTALL, so that reports from one install
 * can be grouped. It is not derived from the device.
 *
 * LOGCAT
 * ------
 * We read this process's own lines (`--pid`) and keep only those that carry [TAG_PREFIX].
 */
object Diagnostics {

    /** The tag prefix the app logs under; [logTail] keeps only lines containing it. */
    const val TAG_PREFIX = "PP"

    private const val PREFS = "pp_report"
    private const val KEY_INSTALL_ID = "install_id"

    /** How many grepped lines to keep from the logcat tail. */
    const val LOG_LINES = 250

    fun installId(context: Context): String {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_INSTALL_ID, null)?.let { return it }
        val fresh = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALL_ID, fresh).apply()
        return fresh
    }

    fun appFacts(context: Context): Report.AppFacts {
        val info = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.getOrNull()
        return Report.AppFacts(
            packageName = context.packageName,
            versionName = info?.versionName ?: "unknown",
            versionCode = info?.longVersionCode ?: -1,
        )
    }

    fun deviceFacts(): Report.DeviceFacts =
        Report.DeviceFacts(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            androidRelease = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
        )

    /**
     * The most recent lines of THIS process's log that contain [TAG_PREFIX], at most [maxLines].
     *
     * The invocation is passed as argv, not a shell string. Any failure yields an empty list.
     */
    fun logTail(maxLines: Int = LOG_LINES): List<String> = runCatching {
        val process = ProcessBuilder(
            "logcat", "", "", "time",
            "--pid=${android.os.Process.myPid()}",
        )
            .redirectErrorStream(true)
            .start()

        val kept = ArrayDeque<String>(maxLines)
        process.inputStream.bufferedReader().use { reader ->
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                val l = line ?: break
                if (!l.contains(TAG_PREFIX)) continue
                if (kept.size == maxLines) kept.removeFirst()
                kept.addLast(l)
            }
        }
        process.waitFor()
        kept.toList()
    }.getOrDefault(emptyList())
}
