package com.fenletec.parent.ui

import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.WebHistorySite
import com.fenletec.parent.databinding.ItemWebHistoryBinding

/**
 * Lists web history sites with allow and block marks for one child, and a companion icon plus an
 * optional line for the same mark across all children.
 */
class WebHistoryAdapter(
    private val onMark: (String, MarkAction) -> Unit,
    // Applies a mark for all children (long-press and the all-children line).
    private val onMarkAll: (String, MarkAction) -> Unit,
) : ListAdapter<WebHistorySite, WebHistoryAdapter.VH>(DIFF) {

    /**
     * RESET clears a mark. A computed row mark is only ALLOW, BLOCK or null, never RESET.
     */
    enum class MarkAction { ALLOW, BLOCK, RESET }

    private var allowed: Set<String> = emptySet()
    private var blocked: Set<String> = emptySet()
    private var pending: Map<String, MarkAction> = emptyMap()
    // Per-site all-children state; null when unavailable.
    private var allChildren: AllChildrenMarks.Snapshot? = null
    // Label for the other children in the all-children line; null hides the line.
    private var siblingLabel: String? = null

    // Skips the rebind when nothing changed, the label included.
    fun setState(
        allow: Set<String>,
        block: Set<String>,
        pendingMarks: Map<String, MarkAction>,
        siblings: AllChildrenMarks.Snapshot?,
        siblingLabel: String?,
    ) {
        val sameLabel = siblingLabel == this.siblingLabel
        this.siblingLabel = siblingLabel
        if (sameLabel && allow == allowed && block == blocked && pendingMarks == pending && siblings == allChildren) return
        allowed = allow
        blocked = block
        // Copied so a caller mutating its map afterwards can't alter what the next equality check
        // compares against.
        pending = pendingMarks.toMap()
        allChildren = siblings
        // Full rebind: a mark flip changes several views per row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemWebHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val w = getItem(position)
        val b = holder.binding
        val ctx = b.root.context

        val pend = pending[w.site]
        // A pending mark overrides the saved sets, and a pending RESET shows as unmarked even if
        // the site is still saved. A site in both sets reads as allowed.
        val mark = when {
            pend != null -> when (pend) {
                MarkAction.ALLOW -> MarkAction.ALLOW
                MarkAction.BLOCK -> MarkAction.BLOCK
                MarkAction.RESET -> null
            }
            w.site in allowed -> MarkAction.ALLOW
            w.site in blocked -> MarkAction.BLOCK
            else -> null
        }
        // Which side the name + meta speak: the mark in force, else where the
        // site has actually been seen.
        val effective = mark ?: if (w.blockedCount > 0) MarkAction.BLOCK else MarkAction.ALLOW
        // Each side's all-children state, told whether this child holds that mark.
        val allState = allChildren?.stateFor(w.site, "web_allow_site", mark == MarkAction.ALLOW)
            ?: AllChildrenMarks.State.HIDDEN
        val blockState = allChildren?.stateFor(w.site, "web_block_site", mark == MarkAction.BLOCK)
            ?: AllChildrenMarks.State.HIDDEN
        // True when there is more than one child to apply a mark to.
        val multi = allChildren?.isMultiChild() == true
        // The else branch is never taken because effective is only ALLOW or BLOCK. The result is
        // only shown when mark is non-null.
        val companionComplete = when (effective) {
            MarkAction.ALLOW -> allState == AllChildrenMarks.State.EVERYWHERE
            MarkAction.BLOCK -> blockState == AllChildrenMarks.State.EVERYWHERE
            else -> false
        }

        b.webSite.text = w.site
        b.webSite.setTextColor(ContextCompat.getColor(
            ctx,
            if (effective == MarkAction.ALLOW) R.color.mark_allow else R.color.mark_block,
        ))

        // Lookup count, last seen, and this account's mark with its scope.
        val meta = StringBuilder().apply {
            append(if (w.count == 1) "1 lookup" else "${w.count} lookups")
            append(" \u00b7 ").append(DateUtils.getRelativeTimeSpanString(w.lastSeen))
            if (mark != null && effective == MarkAction.ALLOW) {
                append(
                    if (companionComplete) " \u00b7 Allowed for all"
                    else " \u00b7 Allowed by you"
                )
            }
            if (mark != null && effective == MarkAction.BLOCK) {
                append(
                    if (companionComplete) " \u00b7 Blocked for all"
                    else " \u00b7 Blocked by you"
                )
            }
        }.toString()
        b.webMeta.text = meta
        b.webBlocked.visibility = if (w.blockedCount > 0) View.VISIBLE else View.GONE
        if (w.blockedCount > 0) {
            b.webBlocked.text = if (w.blockedCount == 1) "1 blocked attempt"
            else "${w.blockedCount} blocked attempts"
            b.webBlocked.setTextColor(ContextCompat.getColor(ctx, R.color.mark_block))
        }

        // An active mark is fully opaque, the unmarked suggestion dims, the
        // other side dims further.
        b.webAllowMark.alpha = when {
            effective == MarkAction.ALLOW && mark != null -> 1f
            effective == MarkAction.ALLOW -> AUTO
            else -> DIM
        }
        b.webBlockMark.alpha = when {
            effective == MarkAction.BLOCK && mark != null -> 1f
            effective == MarkAction.BLOCK -> AUTO
            else -> DIM
        }
        // Each icon states what TAPPING it does from here (a toggle).
        b.webAllowMark.contentDescription =
            if (mark == MarkAction.ALLOW) "Stop always allowing ${w.site}" else "Always allow ${w.site}"
        b.webBlockMark.contentDescription =
            if (mark == MarkAction.BLOCK) "Stop always blocking ${w.site}" else "Always block ${w.site}"

        // A tap toggles the mark for this child only.
        b.webAllowMark.setOnClickListener {
            // Tapping allow while blocked sends ALLOW directly, switching sides without a RESET
            // first.
            onMark(w.site, if (mark == MarkAction.ALLOW) MarkAction.RESET else MarkAction.ALLOW)
        }
        b.webBlockMark.setOnClickListener {
            onMark(w.site, if (mark == MarkAction.BLOCK) MarkAction.RESET else MarkAction.BLOCK)
        }
        // For EVERYWHERE the companion copies the primary icon's alpha, so it dims along with its
        // side.
        bindCompanion(b.webAllowMark2, allState, multi, b.webAllowMark.alpha, w.site, "Allowed")
        bindCompanion(b.webBlockMark2, blockState, multi, b.webBlockMark.alpha, w.site, "Blocked")
        // The companion icons take no taps of their own; long-press applies to all.
        RowTap.consume(b.webAllowMark2)
        RowTap.consume(b.webBlockMark2)
        bindAllChildrenLine(b, w.site, mark, allState, blockState)
        // With one child the long-press isn't consumed and gives no haptic feedback.
        b.webAllowMark.setOnLongClickListener {
            if (multi) {
                it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                // Toggles on the all-children state, not on this child's mark: RESET only when
                // already EVERYWHERE.
                onMarkAll(w.site, if (allState == AllChildrenMarks.State.EVERYWHERE) MarkAction.RESET else MarkAction.ALLOW)
                true
            } else false
        }
        b.webBlockMark.setOnLongClickListener {
            if (multi) {
                it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                onMarkAll(w.site, if (blockState == AllChildrenMarks.State.EVERYWHERE) MarkAction.RESET else MarkAction.BLOCK)
                true
            } else false
        }
        // With one child, a null label and a null command remove the long-click action. With
        // several, only its label is replaced.
        ViewCompat.replaceAccessibilityAction(
            b.webAllowMark,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK,
            if (multi) "Allow for all children" else null,
            null,
        )
        ViewCompat.replaceAccessibilityAction(
            b.webBlockMark,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK,
            if (multi) "Block for all children" else null,
            null,
        )

        // Tapping the row opens the site.
        RowTap.set(b.root) {
            try {
                // The scheme is always https. A failure to start any activity, such as no handler,
                // ends in the toast instead of a crash.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://${w.site}")))
            } catch (e: Throwable) {
                Toast.makeText(ctx, "No browser available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The all-children line under the row: an offer to apply this child's mark
    // to every child, or that request still pending. Hidden otherwise.
    private fun bindAllChildrenLine(
        b: ItemWebHistoryBinding,
        site: String,
        mark: MarkAction?,
        allState: AllChildrenMarks.State,
        blockState: AllChildrenMarks.State,
    ) {
        // Held in a local so the null check below smart-casts; a mutable property can't be
        // smart-cast.
        val label = siblingLabel
        // Only the state of the side this child has marked matters.
        val effective = when (mark) {
            MarkAction.ALLOW -> allState
            MarkAction.BLOCK -> blockState
            else -> AllChildrenMarks.State.HIDDEN
        }
        // Rows are recycled, so the click handler and clickability from an earlier OFFER must be
        // cleared, not only hidden.
        if (label == null || mark == null || effective == AllChildrenMarks.State.HIDDEN) {
            b.webAllChildren.visibility = View.GONE
            b.webAllChildren.setOnClickListener(null)
            b.webAllChildren.isClickable = false
            return
        }
        fun set(text: String, color: Int) {
            b.webAllChildren.visibility = View.VISIBLE
            b.webAllChildren.text = text
            b.webAllChildren.setTextColor(color)
        }
        val ctx = b.root.context
        val isAllow = mark == MarkAction.ALLOW
        when (effective) {
            AllChildrenMarks.State.PENDING -> {
                set(
                    ctx.getString(
                        if (isAllow) R.string.web_all_pending_allow else R.string.web_all_pending_block,
                        label,
                    ),
                    ContextCompat.getColor(ctx, R.color.mark_pending),
                )
                // Pending has no action of its own, unlike OFFER.
                RowTap.consume(b.webAllChildren)
            }
            AllChildrenMarks.State.OFFER -> {
                set(
                    ctx.getString(
                        if (isAllow) R.string.web_all_offer_allow else R.string.web_all_offer_block,
                        label,
                    ),
                    ContextCompat.getColor(ctx, if (isAllow) R.color.mark_allow else R.color.mark_block),
                )
                // Offers this child's current mark, always ALLOW or BLOCK here since null returned
                // above.
                RowTap.set(b.webAllChildren) { onMarkAll(site, mark) }
            }
            else -> {
                // EVERYWHERE: the companion icon shows it; HIDDEN never reaches here.
                b.webAllChildren.visibility = View.GONE
                // Cleared for the same recycling reason as the early return.
                b.webAllChildren.setOnClickListener(null)
                b.webAllChildren.isClickable = false
            }
        }
    }

    // Shows the all-children companion icon for one side of the row.
    private fun bindCompanion(
        icon: ImageView,
        state: AllChildrenMarks.State,
        multi: Boolean,
        primaryAlpha: Float,
        site: String,
        verb: String,
    ) {
        when (state) {
            AllChildrenMarks.State.OFFER -> {
                // Multi-child: keep the slot so the icons don't shift;
                // single-child: gone.
                icon.visibility = if (multi) View.INVISIBLE else View.GONE
                // A recycled icon may still carry the pending tint.
                icon.clearColorFilter()
                icon.contentDescription = null
            }
            AllChildrenMarks.State.PENDING -> {
                icon.visibility = View.VISIBLE
                icon.setColorFilter(ContextCompat.getColor(icon.context, R.color.mark_pending))
                // Reset from a recycled icon that may have been dimmed by EVERYWHERE.
                icon.alpha = 1f
                icon.contentDescription = "$site: waiting for another child's phone"
            }
            AllChildrenMarks.State.HIDDEN -> {
                icon.visibility = if (multi) View.INVISIBLE else View.GONE
                icon.clearColorFilter()
                icon.contentDescription = null
            }
            AllChildrenMarks.State.EVERYWHERE -> {
                icon.visibility = View.VISIBLE
                icon.clearColorFilter()
                icon.alpha = primaryAlpha
                icon.contentDescription = "$site: $verb for all children"
            }
        }
    }

    class VH(val binding: ItemWebHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<WebHistorySite>() {
            // Rows are identified by site, so a changed count or time rebinds the same row instead
            // of moving it.
            override fun areItemsTheSame(a: WebHistorySite, b: WebHistorySite) = a.site == b.site
            override fun areContentsTheSame(a: WebHistorySite, b: WebHistorySite) = a == b
        }
        // Alpha of an unmarked suggestion and of the other side.
        private const val AUTO = 0.55f
        private const val DIM = 0.3f
    }
}
