/*
 * Binds pending requests to rows. Each row has a title (the name, or the number if there is no
 * name), a meta line and Approve/Block buttons that hand the row's item to the constructor
 * callbacks. submit replaces the whole list and redraws every row.
 */
package com.fenletec.parent.ui

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentRequest

/** Approve / Block rows for pending requests. */
class RequestsAdapter(
    private val onApprove: (ParentRequest) -> Unit,
    private val onBlock: (ParentRequest) -> Unit,
) : RecyclerView.Adapter<RequestsAdapter.VH>() {

    private var items: List<ParentRequest> = emptyList()

    fun submit(list: List<ParentRequest>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_request, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        // A blank name counts as missing, so the title falls back to the number.
        val displayName = item.name?.takeIf { it.isNotBlank() }
        holder.number.text = displayName ?: item.number

        // "contact" ignores direction. Any via other than "contact" or "call", null included, is
        // treated as a text. Any direction other than "in" counts as outgoing.
        val channel = when (item.via) {
            "contact" -> "Added in Contacts"
            "call" -> if (item.direction == "in") "Incoming call" else "Outgoing call"
            else -> if (item.direction == "in") "Incoming text" else "Outgoing text"
        }
        // A non-blank sample is appended in curly quotes after a dot separator. Otherwise nothing
        // is added.
        val sample = item.sampleText?.takeIf { it.isNotBlank() }
            ?.let { " · “$it”" }.orEmpty()
        // Relative time at minute resolution, for example "5 minutes ago".
        val ago = DateUtils.getRelativeTimeSpanString(
            item.timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
        )
        // When a name is shown, the meta line starts with the number.
        val numberLine = if (displayName != null) "${item.number} · " else ""
        // For name "Ann", number "555", via "call", direction "in" and no sample, this gives "555
        // · Incoming call · 5 minutes ago".
        holder.meta.text = "$numberLine$channel$sample · $ago"

        // Listeners are reset on every bind so recycled rows act on the item they now show.
        holder.approve.setOnClickListener { onApprove(item) }
        holder.block.setOnClickListener { onBlock(item) }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.reqNumber)
        val meta: TextView = view.findViewById(R.id.reqMeta)
        val approve: MaterialButton = view.findViewById(R.id.reqApprove)
        val block: MaterialButton = view.findViewById(R.id.reqBlock)
    }
}
