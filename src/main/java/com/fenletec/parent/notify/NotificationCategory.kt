package com.fenletec.parent.notify

import android.app.NotificationManager
import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.fenletec.parent.R

/**
 * The four opt-out groups in the parent's Notifications screen. Each maps
 * to exactly one channel and one gate in [ParentNotifications]; the channel
 * builder picks up every entry.
 *
 * Changing [channelId] creates a NEW Android channel and leaves the old one
 * behind (createNotificationChannel never changes an existing channel's
 * importance).
 */
enum class NotificationCategory(
    val channelId: String,
    val prefKey: String,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    val importance: Int,
    val lockscreenVisibility: Int,
) {
    /**
     * High importance with private lock-screen visibility, so a locked phone shows the request
     * only in redacted form.
     */
    REQUESTS(
        channelId = "pp_requests",
        prefKey = "notify_requests",
        titleRes = R.string.notif_requests_title,
        descriptionRes = R.string.notif_requests_desc,
        importance = NotificationManager.IMPORTANCE_HIGH,
        lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE,
    ),
    /**
     * Public on the lock screen; the lockout text carries only an attempt count and a duration.
     */
    SECURITY(
        channelId = "pp_security",
        prefKey = "notify_security",
        titleRes = R.string.notif_security_title,
        descriptionRes = R.string.notif_security_desc,
        importance = NotificationManager.IMPORTANCE_HIGH,
        lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC,
    ),
    SCREENING(
        channelId = "pp_screening",
        prefKey = "notify_screening",
        titleRes = R.string.notif_screening_title,
        descriptionRes = R.string.notif_screening_desc,
        importance = NotificationManager.IMPORTANCE_HIGH,
        lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE,
    ),
    /**
     * The only category below high importance. Place crossings make a sound but don't pop up as a
     * heads-up.
     */
    PLACES(
        channelId = "pp_places",
        prefKey = "notify_places",
        titleRes = R.string.notif_places_title,
        descriptionRes = R.string.notif_places_desc,
        importance = NotificationManager.IMPORTANCE_DEFAULT,
        lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC,
    );

    /**
     * Resolved on every call, so each ensureChannel run re-sends the name in the current locale.
     */
    fun title(context: Context): String = context.getString(titleRes)
    fun description(context: Context): String = context.getString(descriptionRes)
}
