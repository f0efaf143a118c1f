package com.fenletec.parent.ui

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.color.MaterialColors
import com.google.android.material.materialswitch.MaterialSwitch
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import kotlin.concurrent.thread

/**
 * The parent's child switcher: the toolbar title opens a menu of the children
 * paired to this phone. The selection is stored in ChildRegistry.
 *
 * The toolbar is tinted with the selected child's color, when one was picked.
 */
object ChildSwitcher {

    /**
     * Wires the toolbar: title, the child's color, and the picker menu when
     * there are children.
     */
    fun bind(activity: Activity, toolbar: MaterialToolbar, childId: String, onSelected: () -> Unit) {
        // With no paired children there is nothing to pick, so the bar shows the app name and the
        // click listener is removed; otherwise a menu from an earlier bind would stay wired.
        val children = ChildRegistry.profiles(activity)
        if (children.isEmpty()) {
            setTitle(activity, toolbar, activity.getString(R.string.app_name))
            toolbar.setOnClickListener(null)
            toolbar.isClickable = false
            return
        }

        setTitle(activity, toolbar, activity.getString(R.string.child_switcher_title, ChildRegistry.displayName(activity, childId)))

        // Null when no color was picked for this child.
        val color = ChildColors.forChildOrNull(activity, childId)
        // Resetting the background, title and icon colors undoes a tint left on this toolbar by an
        // earlier bind.
        if (color == null) {
            // No color: keep the theme's own bar.
            toolbar.background = null
            val onSurface = MaterialColors.getColor(
                toolbar, com.google.android.material.R.attr.colorOnSurface
            )
            toolbar.setTitleTextColor(onSurface)
            toolbar.overflowIcon?.setTint(onSurface)
            toolbar.navigationIcon?.setTint(onSurface)
        } else {
            // The contrast color for this fill keeps the title and icons readable on the tinted
            // bar.
            val on = ChildColors.onColor(color)
            toolbar.setBackgroundColor(color)
            toolbar.setTitleTextColor(on)
            toolbar.overflowIcon?.setTint(on)
            toolbar.navigationIcon?.setTint(on)
        }

        toolbar.isClickable = true
        // The child list is captured at bind time; the menu shows that list until bind runs again.
        toolbar.setOnClickListener { showMenu(activity, toolbar, childId, children, onSelected) }
    }

    /**
     * Shows the current child's name as the subtitle and tints the toolbar
     * with that child's color, when one was picked.
     */
    fun bindBanner(activity: Activity, toolbar: MaterialToolbar) {
        val childId = ParentSync.currentChildId(activity)
        // Without children nothing is changed, not even the subtitle.
        if (ChildRegistry.profiles(activity).isEmpty()) return
        // Null when no color was picked for this child.
        val color = ChildColors.forChildOrNull(activity, childId)

        // The subtitle goes on the support action bar when there is one.
        val name = ChildRegistry.displayName(activity, childId)
        (activity as? AppCompatActivity)?.supportActionBar?.let {
            it.subtitle = name
        } ?: run { toolbar.subtitle = name }
        // With no color the bar is left as it is, so only the subtitle changes.
        if (color == null) return
        val on = ChildColors.onColor(color)
        toolbar.setBackgroundColor(color)
        toolbar.setTitleTextColor(on)
        toolbar.setSubtitleTextColor(on)
        toolbar.overflowIcon?.setTint(on)
        toolbar.navigationIcon?.setTint(on)
    }

    private fun setTitle(activity: Activity, toolbar: MaterialToolbar, title: String) {
        val bar = (activity as? AppCompatActivity)?.supportActionBar
        if (bar != null) bar.title = title else toolbar.title = title
    }

    private fun showMenu(
        activity: Activity,
        toolbar: MaterialToolbar,
        currentId: String,
        children: List<ChildRegistry.Profile>,
        onSelected: () -> Unit
    ) {
        val popup = PopupMenu(activity, toolbar)
        // Counts are read each time the menu opens, so the bullets reflect pending work at that
        // moment.
        val waiting = waitingCounts(activity)
        children.forEachIndexed { i, child ->
            val base = ChildRegistry.displayName(activity, child.childId)
            // A bullet marks children with something new to see.
            val label = if ((waiting[child.childId] ?: 0) > 0) "• $base" else base
            // The item id is the child's index in children, which the click listener uses to look
            // the child up.
            popup.menu.add(0, i, i, label).apply {
                isCheckable = true
                isChecked = child.childId == currentId
            }
        }
        // This runs before the color item is added, so only the children form the single-choice
        // group.
        popup.menu.setGroupCheckable(0, true, true)

        // The color item is the last item; the children keep ids 0..n-1.
        val colorItem = children.size
        // For example, with 3 children the children take ids 0, 1 and 2 and the color item takes
        // 3.
        popup.menu.add(0, colorItem, colorItem, activity.getString(R.string.child_color_item))

        popup.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == colorItem) {
                showColorPicker(activity, currentId, onSelected)
            } else {
                val picked = children[menuItem.itemId]
                // Picking the child already shown does nothing and does not call onSelected.
                if (picked.childId != currentId) {
                    ChildRegistry.select(activity, picked.childId)
                    onSelected()
                }
            }
            true
        }
        popup.show()
    }

    /**
     * The color picker: a grid of circular swatches with the selected one
     * ringed, a toggle for pastel shades, and Apply/Cancel. Tapping a swatch
     * only previews it; nothing is saved until Apply.
     */
    private fun showColorPicker(activity: Activity, childId: String, onChanged: () -> Unit) {
        val density = activity.resources.displayMetrics.density
        // Swatches are 52dp with 6dp margins; at density 2.0 that is 104 px and 12 px.
        val size = (52 * density).toInt()
        val pad = (6 * density).toInt()
        // selected holds a color index, or -1 for the default swatch; a child not found starts at
        // index 0.
        var selected = ChildRegistry.byId(activity, childId)?.colorIndex ?: 0
        var pastel = ChildColors.isPastel(activity)

        // The palette, rebuilt from the current shades so the toggle
        // previews in place.
        val palette = GridLayout(activity).apply { columnCount = 4 }

        fun renderPalette() {
            palette.removeAllViews()
            val surface = MaterialColors.getColor(
                palette, com.google.android.material.R.attr.colorSurface
            )
            fun swatch(index: Int?): View {
                val name = if (index == null) activity.getString(R.string.child_color_default)
                           else ChildColors.names[index]
                val fill = index?.let {
                    val base = ChildColors.colors[it]
                    if (pastel) ChildColors.pastel(base) else base
                } ?: surface
                // The default swatch counts as selected when selected is -1.
                return swatchView(activity, density, fill, name, selected == (index ?: -1), index == null) {
                    // Tapping only previews; Apply is what keeps it.
                    selected = index ?: -1
                    // The whole grid is rebuilt so the ring moves to the tapped swatch.
                    renderPalette()
                }
            }
            // The default swatch takes the first cell, followed by one cell per name.
            val defaultCell = swatch(null)
            defaultCell.layoutParams = GridLayout.LayoutParams().apply {
                width = size; height = size; setMargins(pad, pad, pad, pad)
            }
            palette.addView(defaultCell)
            // Indices come from names but also index colors, so colors needs at least as many
            // entries as names.
            ChildColors.names.indices.forEach { i ->
                val cell = swatch(i)
                cell.layoutParams = GridLayout.LayoutParams().apply {
                    width = size; height = size; setMargins(pad, pad, pad, pad)
                }
                palette.addView(cell)
            }
        }
        renderPalette()

        val soft = MaterialSwitch(activity).apply {
            text = activity.getString(R.string.child_color_pastel)
            isChecked = pastel
            setOnCheckedChangeListener { _, checked ->
                pastel = checked
                renderPalette()
            }
        }

        val body = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val p = (16 * density).toInt()
            setPadding(p, p, p, 0)
            addView(palette)
            addView(soft)
        }

        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.child_color_title, ChildRegistry.displayName(activity, childId)))
            .setView(body)
            .setPositiveButton(R.string.child_color_apply) { _, _ ->
                ChildRegistry.setColor(activity, childId, selected)
                // The pastel choice is stored without a child id, unlike the color.
                ChildColors.setPastel(activity, pastel)
                onChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** One circular color swatch. */
    private fun swatchView(
        activity: Activity,
        density: Float,
        fill: Int,
        name: String,
        isSelected: Boolean,
        isDefault: Boolean,
        onTap: () -> Unit
    ): View {
        val circle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(fill)
            // An outline on the default swatch and a ring on the selected one.
            if (isDefault) setStroke((2 * density).toInt(), 0x66888888)
            // This stroke is set after the outline, so a selected default swatch shows the ring;
            // the ring uses the contrast color of its own fill.
            if (isSelected) setStroke((3 * density).toInt(), ChildColors.onColor(fill))
        }
        return View(activity).apply {
            background = circle
            // The selected state goes into the description so screen readers announce it.
            contentDescription = name + if (isSelected) " (${activity.getString(R.string.child_color_selected)})" else ""
            setOnClickListener { onTap() }
        }
    }

    /** Pending work per child, for the switcher menu's bullets. */
    private fun waitingCounts(activity: Activity): Map<String, Int> {
        val db = ParentDatabase.get(activity)
        val profiles = ChildRegistry.profiles(activity)
        var counts = emptyMap<String, Int>()
        // Room refuses the main thread: the counts are read on a short-lived thread, waited for.
        thread { counts = profiles.associate { profile ->
            profile.childId to runCatching {
                val openAlerts = db.alertDao().unseenCountFor(profile.childId)
                val openRequests = db.appRequestDao().countFor(profile.childId)
                openAlerts + openRequests
            }.getOrDefault(0)
        } }.join()
        return counts
    }
}
