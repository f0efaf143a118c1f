package com.fenletec.parent.ui

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentCallLog
import com.fenletec.parent.databinding.ItemCallLogBinding

/** Call log rows: a direction arrow, the number, and direction, duration and time. */
class CallLogAdapter : ListAdapter<ParentCallLog, CallLogAdapter.VH>(DIFF) {

    class VH(val binding: ItemCallLogBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemCallLogBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val call = getItem(position)
        val b = holder.binding
        val direction = call.type.replaceFirstChar { it.titlecase() }
        b.callNumber.text = call.number
        b.callDirection.text = when (call.type) {
            "outgoing" -> "\u2197"
            "incoming" -> "\u2199"
            "missed", "rejected", "blocked" -> "\u2715"
            else -> "\u2022"
        }
        b.callDirection.contentDescription = direction
        b.callDirection.setTextColor(ContextCompat.getColor(
            b.root.context,
            if (call.type == "outgoing" || call.type == "incoming") R.color.status_ok else R.color.status_bad,
        ))
        // A call that never connected has no duration to show.
        val duration = if (call.durationSec > 0) DateUtils.formatElapsedTime(call.durationSec) else null
        b.callMeta.text = listOfNotNull(direction, duration, DateUtils.getRelativeTimeSpanString(call.timestamp))
            .joinToString(" \u00b7 ")
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ParentCallLog>() {
            override fun areItemsTheSame(a: ParentCallLog, b: ParentCallLog) = a.id == b.id
            override fun areContentsTheSame(a: ParentCallLog, b: ParentCallLog) = a == b
        }
    }
}
