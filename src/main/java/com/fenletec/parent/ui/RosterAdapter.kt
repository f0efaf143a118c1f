/*
 * Binds roster entries to rows showing a name, a number when it differs, and one action button.
 * The button is labelled by the constructor and hands the entry to its callback. Pending entries
 * are dimmed and their button is disabled. submit replaces the whole list and redraws every row.
 */
package com.fenletec.parent.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentRosterEntry

/**
 * List of numbers with one action button per row. A row shows its [number]
 * separately whenever it differs from its display [name].
 */
class RosterAdapter(
    private val actionLabel: String,
    private val onAction: (ParentRosterEntry) -> Unit,
) : RecyclerView.Adapter<RosterAdapter.VH>() {

    private var items: List<ParentRosterEntry> = emptyList()

    fun submit(list: List<ParentRosterEntry>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_roster, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Show the number separately whenever we have a real name for it.
        holder.number.visibility = if (item.name == item.number) View.GONE else View.VISIBLE
        holder.number.text = item.number

        // Pending rows use 0.45 alpha and others use 1. Setting both cases matters because
        // recycled views keep their last alpha, enabled state and label.
        val alpha = if (item.pending) 0.45f else 1f
        holder.name.alpha = alpha
        holder.number.alpha = alpha
        holder.action.alpha = alpha
        holder.action.isEnabled = !item.pending
        holder.action.text = if (item.pending) "Syncing…" else actionLabel
        // pending is captured at bind time, so a rebind is needed before a row that finished
        // syncing becomes clickable.
        holder.action.setOnClickListener { if (!item.pending) onAction(item) }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.rosterName)
        val number: TextView = view.findViewById(R.id.rosterNumber)
        val action: MaterialButton = view.findViewById(R.id.rosterAction)
    }
}
