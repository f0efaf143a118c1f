package com.fenletec.parent.ui

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAppEntry
import com.fenletec.parent.databinding.ItemAppEntryBinding
import com.fenletec.parent.databinding.ItemAppSectionBinding

/**
 * The app list, one tile per app, grouped into sections whose headers
 * fold them away: a tap anywhere on a header row toggles it, and the
 * chevron at the right shows which way it is folded next to the count
 * of apps inside.
 *
 * Section order:
 *  1. From your child: apps installed on the child's device and active.
 *  2. Paused.
 *  3. Preinstalled: active apps not installed on the child's device.
 *  4. Hidden.
 *
 * Pending approval requests are rendered by [AppRequestAdapter] instead.
 */
class AppEntryAdapter(
    private val onManage: (ParentAppEntry) -> Unit,
    private val onToggleSection: (String) -> Unit
) : ListAdapter<AppEntryAdapter.Row, RecyclerView.ViewHolder>(DIFF) {

    /** One rendered row: a section header or an app under one. */
    sealed class Row {
        data class Header(
            val key: String, val title: String, val count: Int, val expanded: Boolean
        ) : Row()

        data class App(val entry: ParentAppEntry) : Row()
    }

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is Row.Header) TYPE_HEADER else TYPE_APP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderVH(ItemAppSectionBinding.inflate(inflater, parent, false))
        } else {
            AppVH(ItemAppEntryBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = getItem(position)) {
            is Row.Header -> bindHeader(holder as HeaderVH, row)
            is Row.App -> bindApp(holder as AppVH, row.entry)
        }
    }

    private fun bindHeader(holder: HeaderVH, row: Row.Header) {
        val b = holder.binding
        b.sectionTitle.text = row.title
        b.sectionCount.text = row.count.toString()
        // A direction arrow, not an expand affordance: the whole row toggles.
        b.sectionChevron.text = if (row.expanded) "▾" else "▸"
        // The tap is rebound on each bind so it always toggles the key of the row now shown.
        RowTap.set(b.root) { onToggleSection(row.key) }
    }

    private fun bindApp(holder: AppVH, item: ParentAppEntry) {
        val b = holder.binding
        val ctx = b.root.context
        b.entryLabel.text = item.label
        b.entryState.text = when {
            item.state == "paused" -> ctx.getString(R.string.all_apps_state_paused)
            item.state == "hidden" -> ctx.getString(R.string.all_apps_state_hidden)
            // State is checked before the system flag, so a paused or hidden preinstalled app
            // shows its state rather than "preinstalled".
            item.system -> ctx.getString(R.string.all_apps_state_preinstalled)
            else -> ctx.getString(R.string.all_apps_state_active)
        }
        // A malformed Base64 string throws and is caught. Bytes that are not an image make
        // decodeByteArray return null. Both cases fall back to the stock icon.
        val bitmap = item.iconPng?.let { png ->
            runCatching {
                val bytes = Base64.decode(png, Base64.NO_WRAP)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }.getOrNull()
        }
        if (bitmap != null) {
            b.entryIcon.setImageBitmap(bitmap)
        } else {
            // The icon is set on every bind so a recycled holder never keeps the previous app's
            // bitmap.
            b.entryIcon.setImageResource(android.R.drawable.sym_def_app_icon)
        }
        // Hidden rows dim to read as "out of the way" without going inactive.
        val dimmed = item.state == "hidden"
        // Alphas are reset to 1 for rows that are not hidden, because holders are recycled between
        // hidden and visible entries.
        b.entryIcon.alpha = if (dimmed) 0.45f else 1f
        b.entryLabel.alpha = if (dimmed) 0.6f else 1f
        b.entryState.alpha = if (dimmed) 0.6f else 1f
        b.entryManageButton.setOnClickListener { onManage(item) }
    }

    class HeaderVH(val binding: ItemAppSectionBinding) : RecyclerView.ViewHolder(binding.root)
    class AppVH(val binding: ItemAppEntryBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        const val SECTION_CHILD = "child"
        const val SECTION_PAUSED = "paused"
        const val SECTION_PREINSTALLED = "preinstalled"
        const val SECTION_HIDDEN = "hidden"

        /** First open: child's apps, paused apps and hidden apps unfolded. */
        val DEFAULT_EXPANDED = setOf(SECTION_CHILD, SECTION_PAUSED, SECTION_HIDDEN)

        private const val TYPE_HEADER = 0
        private const val TYPE_APP = 1

        /**
         * Builds the flat row list for [entries], given which sections are
         * expanded and a section title resolver. Empty sections are omitted.
         */
        fun rows(
            entries: List<ParentAppEntry>,
            expanded: Set<String>,
            title: (String) -> String
        ): List<Row> {
            // Only the "active", "paused" and "hidden" states land in a section, so an entry with
            // any other state gets no row. Active apps split on childInstalled, so each one shows
            // in exactly one of the child or preinstalled sections.
            val child = entries.filter { it.childInstalled && it.state == "active" }
            val paused = entries.filter { it.state == "paused" }
            val hidden = entries.filter { it.state == "hidden" }
            val preinstalled = entries.filter { !it.childInstalled && it.state == "active" }

            val out = ArrayList<Row>()

            fun section(key: String, items: List<ParentAppEntry>) {
                // Empty sections get no header at all, so a header's count is never zero.
                if (items.isEmpty()) return
                val open = key in expanded
                // The count is the full section size even when the section is folded, so a
                // collapsed header still shows how many apps it holds.
                out.add(Row.Header(key, title(key), items.size, open))
                if (open) out.addAll(items.map(Row::App))
            }

            section(SECTION_CHILD, child)
            section(SECTION_PAUSED, paused)
            section(SECTION_PREINSTALLED, preinstalled)
            section(SECTION_HIDDEN, hidden)
            return out
        }
    }

    private object DIFF : DiffUtil.ItemCallback<Row>() {
        override fun areItemsTheSame(a: Row, b: Row): Boolean = when {
            // Headers match by key, so folding a section or changing its count redraws the same
            // header instead of replacing it. Rows of different kinds never match.
            a is Row.Header && b is Row.Header -> a.key == b.key
            a is Row.App && b is Row.App -> a.entry.packageName == b.entry.packageName
            else -> false
        }

        /**
         * This is whole-row equality. For App rows it rests on ParentAppEntry's own equals.
         */
        override fun areContentsTheSame(a: Row, b: Row): Boolean = a == b
    }
}
