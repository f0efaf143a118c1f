package com.fenletec.parent.ui

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAlert
import com.fenletec.parent.databinding.ItemAlertBinding
import com.fenletec.shared.safety.SafetyCategory
import com.fenletec.shared.safety.Severity
import org.json.JSONArray

/**
 * Flagged messages, one card per [ParentAlert]: what was flagged, with whom and when, the
 * conversation as the child's phone sent it, and the two verdict buttons until a verdict is given.
 */
class AlertAdapter(
    /** The parent's verdict on an alert: true for "good catch", false for "looks safe". */
    private val onVerdict: (ParentAlert, Boolean) -> Unit,
) : ListAdapter<ParentAlert, AlertAdapter.VH>(DIFF) {

    class VH(val binding: ItemAlertBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val b = holder.binding
        val ctx = b.root.context
        // Severity is named only when it is on the scale; older rows carry 0 and show the category.
        val severity = if (item.severity in Severity.LOW..Severity.URGENT) " · ${Severity.label(item.severity)}" else ""
        b.alertCategory.text = SafetyCategory.labelFor(item.category) + severity
        val ago = DateUtils.getRelativeTimeSpanString(
            item.timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
        )
        b.alertMeta.text = "${item.number} · $ago"

        // Rebuilt on every bind: a recycled card must not keep another alert's lines.
        b.alertTranscript.removeAllViews()
        for (line in lines(item.messagesJson)) {
            b.alertTranscript.addView(TextView(ctx).apply { text = line })
        }

        val judged = item.verdict.isNotEmpty()
        b.alertVerdict.visibility = if (judged) View.VISIBLE else View.GONE
        b.alertFeedback.visibility = if (judged) View.GONE else View.VISIBLE
        if (judged) {
            val label = ctx.getString(
                if (item.verdict == AlertsActivity.VERDICT_GOOD_CATCH) R.string.verdict_good_catch
                else R.string.verdict_looks_safe,
            )
            b.alertVerdict.text = ctx.getString(R.string.verdict_recorded, label)
        } else {
            // What a verdict shares, as the parent chose it in the sharing menu.
            b.verdictHint.text = ConsentSummary.of(ctx)
        }
        b.verdictGoodCatch.setOnClickListener { onVerdict(item, true) }
        b.verdictLooksSafe.setOnClickListener { onVerdict(item, false) }
    }

    companion object {
        /**
         * The messages of [messagesJson], oldest first: each entry is a line of text, or an object
         * holding it under "text" (or "body"). Unreadable JSON gives no lines.
         */
        fun lines(messagesJson: String): List<String> = runCatching {
            val a = JSONArray(messagesJson)
            (0 until a.length()).map { i ->
                a.optJSONObject(i)?.let { it.optString("text").ifEmpty { it.optString("body") } }
                    ?: a.optString(i)
            }.filter { it.isNotEmpty() }
        }.getOrDefault(emptyList())

        private val DIFF = object : DiffUtil.ItemCallback<ParentAlert>() {
            override fun areItemsTheSame(a: ParentAlert, b: ParentAlert) = a.id == b.id
            override fun areContentsTheSame(a: ParentAlert, b: ParentAlert) = a == b
        }
    }
}
