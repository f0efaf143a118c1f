package com.fenletec.parent.notify

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Per-category opt-outs for the parent's alerts. Default ON for every
 * category.
 *
 * Exposes two different questions on purpose:
 *  - [isEnabled]: the parent's choice,
 *  - [isEffectivelyOn]: choice AND the OS didn't pull the channel out
 *    (drives posting).
 */
object NotificationPrefs {

    /**
     * A separate file from the dedup store in ParentNotifications, so clearing one leaves the
     * other intact.
     */
    private const val PREFS = "pp_parent_notify_prefs"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key reads as true. Only an explicit setEnabled(false) turns a category off.
     */
    fun isEnabled(context: Context, category: NotificationCategory): Boolean =
        prefs(context).getBoolean(category.prefKey, true)

    fun setEnabled(context: Context, category: NotificationCategory, enabled: Boolean) {
        // apply() writes to disk in the background, but isEnabled sees the new value at once.
        prefs(context).edit().putBoolean(category.prefKey, enabled).apply()
    }

    /**
     * True when the app-level notification gate is closed, or this specific
     * channel was silenced in system settings. [isEnabled] can't see this.
     * A not-yet-created channel is NOT counted as blocked here.
     */
    fun isBlockedBySystem(context: Context, category: NotificationCategory): Boolean {
        // The whole-app gate wins over any per-channel state.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return true
        val manager = context.getSystemService(NotificationManager::class.java) ?: return false
        // A channel that hasn't been created yet counts as not blocked, so a fresh install before
        // ensureChannel still posts.
        val channel = manager.getNotificationChannel(category.channelId) ?: return false
        // Only IMPORTANCE_NONE counts as blocked. A channel the user lowered, say to LOW, still
        // posts quietly and stays "on".
        return channel.importance == NotificationManager.IMPORTANCE_NONE
    }

    /** Choice AND OS reality — the single gate every category check folds in. */
    fun isEffectivelyOn(context: Context, category: NotificationCategory): Boolean =
        isEnabled(context, category) && !isBlockedBySystem(context, category)
}
