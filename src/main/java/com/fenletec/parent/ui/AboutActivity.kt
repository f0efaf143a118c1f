/*
 * Builds the About screen: onCreate inflates the layout, pads it for the system bars, wires the
 * toolbar's back arrow to finish, and fills two text views. The first holds aligned label/value
 * rows built from this app's own version and, when paired, the child-phone details that ParentSync
 * reports. The second holds the bundled notice asset, passed through NoticeFormatter.publicPart
 * and then toPlainText. Failures reading the package version or the asset become fallback text
 * instead of exceptions.
 */
package com.fenletec.parent.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.fenletec.parent.databinding.ActivityAboutBinding
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.safety.SensitivityLevel
import com.fenletec.shared.safety.WordFilterLevel

/**
 * About screen.
 *
 * Two blocks: what's running (the version readout), and the notice read from
 * assets/NOTICE.md and rendered by NoticeFormatter.
 */
class AboutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Padding the root by the system-bar insets keeps content out from under the status and
        // navigation bars; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sb.left, sb.top, sb.right, sb.bottom)
            insets
        }
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.appDetails.text = appDetails()
        binding.noticeText.text = NoticeFormatter.toPlainText(
            NoticeFormatter.publicPart(readNotice()),
        )
    }

    /**
     * What is running: this app's version and, when paired, what the child's
     * phone reports about itself, as aligned "label   value" lines.
     */
    private fun appDetails(): String {
        val info = ParentSync.childAppInfo(this)
        val paired = ParentSync.channel(this).isPaired
        // LinkedHashMap keeps insertion order, so rows appear exactly in the order they are added
        // below.
        val lines = LinkedHashMap<String, String>()
        lines["This app"] = ownVersion()
        if (!paired) {
            lines["Child's phone"] = "Not paired yet"
        } else {
            lines["Child's phone"] = info.deviceName?.takeUnless { it.isBlank() } ?: "Paired"
            // A null or blank versionName gives "Not reported yet" even if versionCode was
            // reported.
            lines["MOMS on that phone"] = info.versionName?.takeUnless { it.isBlank() }?.let {
                "${info.versionName} (build ${info.versionCode})"
            } ?: "Not reported yet"
            lines["Message screening"] = screening(info.screeningHealth)
            lines["Web filtering"] = when (info.webFilterState) {
                "pinned" -> "On"
                "off" -> "Off"
                "fallback" -> "Suspended — can't reach the filter server"
                else -> "Not reported yet"
            }
            // Omitted rather than shown blank when the child hasn't reported one.
            info.webFilterId?.takeIf { it.isNotBlank() }?.let { lines["Filter ID"] = it }
            lines["Your alert setting"] =
                SensitivityLevel.fromKey(info.sensitivity)?.label ?: "Not reported yet"
            lines["Your language filter"] =
                WordFilterLevel.fromKey(info.wordFilterLevel)?.label ?: "Not reported yet"
            lines["Your role"] = if (info.isOwner) "Main parent" else "Parent"
        }
        // The map always holds "This app", so maxOf never sees an empty set. For example, "MOMS on
        // that phone" is 18 characters, so "This app" (8) is padded with 10 spaces before the
        // three-space gap.
        val width = lines.keys.maxOf { it.length }
        return lines.entries.joinToString("\n") { (k, v) -> k.padEnd(width) + "   " + v }
    }

    private fun ownVersion(): String {
        return try {
            // Any Throwable, including a missing package entry, turns the row into "Unknown".
            val pi = packageManager.getPackageInfo(packageName, 0)
            "${pi.versionName} (build ${pi.versionCode})"
        } catch (t: Throwable) {
            "Unknown"
        }
    }

    /** The child's reported screening health, in a parent's words. */
    private fun screening(health: String?): String = when {
        health.isNullOrBlank() -> "Not reported yet"
        // For example, "ok:abc" reads "Active — model abc"; strings matching neither prefix are
        // shown unchanged.
        health.startsWith("ok:") -> "Active — model " + health.removePrefix("ok:")
        health.startsWith("unavailable:") ->
            "NOT RUNNING (" + health.removePrefix("unavailable:") + ")"
        else -> health
    }

    private fun readNotice(): String {
        // Render the file verbatim; if it cannot be read, say so plainly.
        return try {
            // use closes the reader even when reading throws; the catch then supplies a message
            // that still goes through NoticeFormatter.
            assets.open(NOTICE_ASSET).bufferedReader().use { it.readText() }
        } catch (t: Throwable) {
            "The credits could not be loaded (${t.javaClass.simpleName}).\n\n" +
                "They are in NOTICE.md at the root of the source repository."
        }
    }

    private companion object {
        const val NOTICE_ASSET = "NOTICE.md"
    }
}
