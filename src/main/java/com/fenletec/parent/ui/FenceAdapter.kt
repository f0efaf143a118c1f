package com.fenletec.parent.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.databinding.ItemFenceBinding
import com.fenletec.shared.wire.Blob

/** Fences list rows: name, an on/off detail line with the radius, and the per-fence alert switch.
 *
 *  While the recorder health reads "unavailable", the switch is disabled and the row says why. */
class FenceAdapter(
    private val onToggle: (fence: Blob.State.Fence, alertsOn: Boolean) -> Unit,
    private val onTap: (fence: Blob.State.Fence) -> Unit,
    private val onLongPress: (fence: Blob.State.Fence) -> Unit,
) : ListAdapter<Blob.State.Fence, FenceAdapter.VH>(DIFF) {

    /** Health value of the recorder link. Only rebinds the rows when the value actually changed. */
    var health: String? = null
        set(value) {
            // Assigning the same value returns early, so repeated health updates don't redraw
            // every row.
            if (field == value) return
            field = value
            // Health is not part of a fence, so DiffUtil cannot see it change. Every row must be
            // rebound.
            notifyDataSetChanged()
        }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Blob.State.Fence>() {
            // Rows are matched by id, so an edited fence updates in place instead of being removed
            // and reinserted.
            override fun areItemsTheSame(a: Blob.State.Fence, b: Blob.State.Fence) = a.id == b.id
            override fun areContentsTheSame(a: Blob.State.Fence, b: Blob.State.Fence) = a == b
        }
    }

    class VH(val binding: ItemFenceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemFenceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        val b = holder.binding
        val ctx = b.root.context
        b.fenceName.text = item.name
        val radius = Measure.describe(item.radiusMeters)
        b.fenceDetail.text = ctx.getString(
            if (item.alertsOn) R.string.fences_detail_on else R.string.fences_detail_off, radius,
        )
        /**
         * Holders are recycled. The old listener is cleared before isChecked is set, or it would
         * fire onToggle for the previous row's fence.
         */
        b.fenceSwitch.setOnCheckedChangeListener(null)
        b.fenceSwitch.isChecked = item.alertsOn
        /**
         * Any health value starting with "unavailable" counts as offline. Null health counts as
         * online.
         */
        val offline = health?.startsWith("unavailable") == true
        b.fenceSwitch.isEnabled = !offline
        b.fenceOffline.visibility = if (offline) View.VISIBLE else View.GONE
        if (offline) {
            b.fenceOffline.setTextColor(ContextCompat.getColor(b.fenceOffline.context, R.color.status_bad))
            b.fenceOffline.text = ctx.getString(R.string.fences_offline)
        }
        // Listener attached only after the checked state is set, so binding doesn't fire a toggle.
        if (!offline) b.fenceSwitch.setOnCheckedChangeListener { _, checked -> onToggle(item, checked) }
        RowTap.set(b.root) { onTap(item) }
        b.root.setOnLongClickListener { onLongPress(item); true }
    }
}
