package com.fenletec.parent.ui

import android.content.Context
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.graphics.ColorUtils
import com.fenletec.parent.sync.ChildRegistry

/**
 * The palette a parent picks each child's color from. A child's pick is its
 * [ChildRegistry.Profile.colorIndex] (-1 = the default, no color); the pastel choice is one
 * setting for all children.
 */
object ChildColors {

    private const val PREFS = "pp_child_colors"
    private const val KEY_PASTEL = "pastel"

    /** Swatch names, by color index. */
    val names = listOf("Blue", "Green", "Purple", "Orange", "Pink", "Teal", "Red")

    /** The full shades, by color index (same order as [names]). */
    val colors = listOf(
        0xFF1E66D0.toInt(), 0xFF2E7D32.toInt(), 0xFF6A3FB5.toInt(), 0xFFE07800.toInt(),
        0xFFC2185B.toInt(), 0xFF00897B.toInt(), 0xFFC62828.toInt(),
    )

    /** The soft shade of [color]: 60% of the way to white. */
    fun pastel(color: Int): Int = ColorUtils.blendARGB(color, Color.WHITE, 0.6f)

    fun isPastel(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PASTEL, false)

    fun setPastel(context: Context, pastel: Boolean) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_PASTEL, pastel).apply()
    }

    /** Black or white, whichever reads better on [color]. */
    fun onColor(color: Int): Int =
        if (ColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE

    /** The child's color in the current shade, or null when none was picked (or it is unknown). */
    fun forChildOrNull(context: Context, childId: String): Int? {
        val index = ChildRegistry.byId(context, childId)?.colorIndex ?: return null
        val base = colors.getOrNull(index) ?: return null
        return if (isPastel(context)) pastel(base) else base
    }

    /** Whether any live child has a color. */
    fun inUse(context: Context): Boolean =
        ChildRegistry.profiles(context).any { forChildOrNull(context, it.childId) != null }

    /** The child's color, or the system default color when it has none. */
    fun forChild(context: Context, childId: String): Int =
        forChildOrNull(context, childId) ?: NotificationCompat.COLOR_DEFAULT
}
