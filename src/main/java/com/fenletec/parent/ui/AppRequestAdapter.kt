/*
 * Turns a submitted list of pending requests into review tiles. Updates are diffed by package
 * name, so only new, removed or changed tiles are redrawn. Each bind rebuilds the tile's text and
 * icon and reattaches all three click callbacks, so a recycled tile acts on the request it now
 * shows.
 */
package com.fenletec.parent.ui

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAppRequest
import com.fenletec.parent.databinding.ItemAppRequestBinding

/**
 * Apps held pending parent review: one tile per [ParentAppRequest], with
 * "View in store", Approve and Deny controls.
 */
class AppRequestAdapter(
    private val onViewInStore: (ParentAppRequest) -> Unit,
    private val onApprove: (ParentAppRequest) -> Unit,
    private val onDeny: (ParentAppRequest) -> Unit
) : ListAdapter<ParentAppRequest, AppRequestAdapter.VH>(DIFF) {

    class VH(val binding: ItemAppRequestBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemAppRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int): Unit {
        val item = getItem(position)
        val b = holder.binding
        b.appLabel.text = item.label
        b.appPackage.text = item.packageName
        val detail = StringBuilder().apply {
            append(holder.itemView.context.getString(R.string.app_requests_held))
            // A zero or negative install time is treated as unknown and the freshness part is
            // skipped; with installedAt 0 and versionName "2.1" the line is the held text followed
            // by " · v2.1".
            if (item.installedAt > 0L) {
                append(" · ").append(Elapsed.describeFreshness(System.currentTimeMillis() - item.installedAt))
            }
            if (item.versionName != null) append(" · v").append(item.versionName)
        }
        b.appDetail.text = detail.toString()
        /**
         * A null icon, bad Base64 (its exception is caught) or bytes that BitmapFactory cannot
         * decode all yield null.
         */
        val bitmap = item.iconPng?.let { png ->
            runCatching {
                val bytes = Base64.decode(png, Base64.NO_WRAP)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }.getOrNull()
        }
        if (bitmap != null) {
            b.appIcon.setImageBitmap(bitmap)
        } else {
            b.appIcon.setImageResource(android.R.drawable.sym_def_app_icon)
        }
        b.appStoreButton.setOnClickListener { onViewInStore(item) }
        b.appApproveButton.setOnClickListener { onApprove(item) }
        b.appDenyButton.setOnClickListener { onDeny(item) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ParentAppRequest>() {
            // Rows with the same package are the same request, so a changed request is redrawn in
            // place rather than removed and re-inserted.
            override fun areItemsTheSame(a: ParentAppRequest, b: ParentAppRequest) =
                a.packageName == b.packageName

            override fun areContentsTheSame(a: ParentAppRequest, b: ParentAppRequest) =
                a == b
        }
    }
}
