package com.fenletec.parent.notify

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.fenletec.parent.ParentApp
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.data.ParentRequest
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.ui.AlertsActivity
import com.fenletec.parent.ui.ChildColors
import com.fenletec.parent.ui.LocationActivity
import com.fenletec.parent.ui.MainActivity
import com.fenletec.shared.safety.SafetyCategory

/**
 * Surfaces approval-queue items as notifications when the app isn't in front,
 * so the parent learns of a contact request the moment it lands. Also posts
 * screening, place and PIN-lockout alerts.
 *
 * Idempotent by design: one notification per queue entry (dedup key persisted),
 * and entries that leave the queue get their notification cancelled. Errors
 * are logged and swallowed — a notification failure must never break the sync
 * that feeds the dashboard.
 */
object ParentNotifications {

    /**
     * The child id handed to whichever screen open() launches.
     */
    const val EXTRA_CHILD_ID = "com.fenletec.parent.CHILD_ID"

    private const val TAG = "PPParentNotify"
    /**
     * The dedup store, kept apart from NotificationPrefs' opt-out file.
     */
    private const val PREFS = "pp_parent_notifications"
    /**
     * A string set of "childId|phoneKey" keys, or bare phoneKey keys in the old format.
     */
    private const val KEY_NOTIFIED = "notified_keys"

    // Channels live in NotificationCategory (one entry = one gate); these are
    // the per-site spellings so the posting functions stay readable.
    private fun channelRequests() = NotificationCategory.REQUESTS.channelId
    private fun channelSecurity() = NotificationCategory.SECURITY.channelId
    private fun channelScreening() = NotificationCategory.SCREENING.channelId
    private fun channelPlaces() = NotificationCategory.PLACES.channelId

    // childId participates so two children can never alias onto each other's
    // notification id (a list drain cancels by this exact math).
    private fun childSalted(childId: String, item: String) = ("$item|$childId").hashCode()

    /**
     * Safe to call repeatedly. Re-creating an existing channel updates its name and description
     * but keeps the importance and lock-screen visibility it was created with.
     */
    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        for (category in NotificationCategory.entries) {
            val channel = NotificationChannel(
                category.channelId,
                category.title(context),
                category.importance,
            ).apply {
                description = category.description(context)
                lockscreenVisibility = category.lockscreenVisibility
            }
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Alert the parent to a flagged message. The notification names only the
     * category and the conversation's number, never the message text.
     */
    @Suppress("TooGenericExceptionCaught") // contract: never break the surfacing that called us
    fun screeningAlert(
        context: Context,
        alertId: Long,
        category: String,
        number: String,
        severity: Int = 0,
        critical: Boolean = false,
        detectedAt: Long = 0L,
        childId: String,
    ) {
        try {
            val appCtx = context.applicationContext
            if (!canPost(appCtx)) return
            val title = titleFor(appCtx, childId, "Flagged message on your child's phone")
            if (!NotificationPrefs.isEffectivelyOn(appCtx, NotificationCategory.SCREENING)) return
            // A detectedAt of 0 means unknown and never counts as late. Example: detected 11
            // minutes ago is over the 10-minute threshold, so the body gets the "Delayed alert · "
            // prefix.
            val wentLate = detectedAt > 0L &&
                System.currentTimeMillis() - detectedAt > DELAYED_AFTER_MS
            val body = (if (wentLate) "Delayed alert · " else "") +
                "${categoryLabel(category)} — in the conversation with $number"
            val builder = NotificationCompat.Builder(appCtx, channelScreening())
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                // No PUBLIC visibility here: the body names a flagged
                // conversation, so a locked phone must not expose it.
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                .setContentIntent(openAlerts(appCtx, childId))
            // alertIds that differ by a multiple of 1000 share one id. Example: 1234 and 2234 both
            // map to 70_234, and the later alert replaces the earlier one.
            NotificationManagerCompat.from(appCtx).notify(
                SCREENING_BASE + (alertId % 1000).toInt(),
                tintFor(builder, appCtx, childId).build(),
            )
        } catch (t: Throwable) {
            Log.w(TAG, "screening notification failed", t)
        }
    }

    /**
     * 10 minutes = 600_000 ms.
     */
    private const val DELAYED_AFTER_MS = 10 * 60_000L

    fun categoryLabel(category: String): String = SafetyCategory.labelFor(category)

    @Suppress("TooGenericExceptionCaught") // contract: never break the surfacing that called us
    fun placeCrossing(
        context: Context,
        childId: String,
        fenceId: String,
        fenceName: String,
        entered: Boolean,
    ) {
        try {
            val appCtx = context.applicationContext
            if (!canPost(appCtx)) return
            val verb = if (entered) "arrived at" else "left"
            if (!NotificationPrefs.isEffectivelyOn(appCtx, NotificationCategory.PLACES)) return
            val builder = NotificationCompat.Builder(appCtx, channelPlaces())
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(titleFor(appCtx, childId, "Your child $verb $fenceName"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                   .setContentIntent(openLocation(appCtx, childId))
            // mod, unlike %, keeps the result in 0..999 even when hashCode is negative, so ids
            // stay in 80_000..80_999. A repeat crossing of the same fence by the same child
            // updates that notification in place.
            NotificationManagerCompat.from(appCtx).notify(
                PLACES_BASE + childSalted(childId, fenceId).mod(1000),
                tintFor(builder, appCtx, childId).build(),
            )
        } catch (t: Throwable) {
            Log.w(TAG, "place notification failed", t)
        }
    }

    /** Request code is per screen and child slot, so intents for different
     * children don't overwrite each other's extras. */
    private fun open(context: Context, activity: Class<*>, requestCode: Int, childId: String): PendingIntent {
        // A child missing from the registry falls back to slot 0.
        val slot = ChildRegistry.byId(context, childId)?.slotIndex ?: 0
        val intent = android.content.Intent(context, activity).apply {
            // Reuses an instance already on top of the stack instead of stacking a second copy of
            // the screen.
            addFlags(
                android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
            putExtra(EXTRA_CHILD_ID, childId)
        }
        // Example: the alerts screen (1) for slot 2 gets request code 1002. FLAG_UPDATE_CURRENT
        // then refreshes the extras on the PendingIntent already held under that code.
        return PendingIntent.getActivity(
            context, requestCode * 1000 + slot, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun openLocation(context: Context, childId: String): PendingIntent =
        open(context, LocationActivity::class.java, 3, childId)

    private fun openAlerts(context: Context, childId: String): PendingIntent =
        open(context, AlertsActivity::class.java, 1, childId)

    /**
     * Tells the parent that repeated wrong PINs locked the parent controls on
     * the child's phone.
     */
    @Suppress("TooGenericExceptionCaught") // contract: never break the surfacing that called us
    fun pinLockout(context: Context, childId: String, failedAttempts: Int, lockoutMs: Long) {
        try {
            val appCtx = context.applicationContext
            if (!canPost(appCtx)) return
            // Rounds down to whole minutes but never shows 0. 90_000 ms gives 1, and 30_000 ms
            // also gives 1.
            val minutes = (lockoutMs / 60_000).coerceAtLeast(1)
            if (!NotificationPrefs.isEffectivelyOn(appCtx, NotificationCategory.SECURITY)) return
            val builder = NotificationCompat.Builder(appCtx, channelSecurity())
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(titleFor(appCtx, childId, "Wrong PIN on your child's phone"))
                .setContentText(
                    "$failedAttempts wrong attempts in a row — parent controls locked for $minutes min.",
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(openApp(appCtx, childId))
            // Ids fall in 90_210..91_209, one per child. A repeat lockout replaces the previous
            // alert.
            NotificationManagerCompat.from(appCtx).notify(
                LOCKOUT_ID + childSalted(childId, "pin").mod(1000),
                tintFor(builder, appCtx, childId).build(),
            )
        } catch (t: Throwable) {
            Log.w(TAG, "lockout notification failed", t)
        }
    }

    /**
     * Reconcile notifications to the current queue. Safe to call any time;
     * nothing is posted if posting isn't permitted.
     */
    @Suppress("TooGenericExceptionCaught") // contract: never break the sync that calls us
    fun refresh(context: Context) {
        try {
            val appCtx = context.applicationContext
            val dao = ParentDatabase.get(appCtx).requestDao()
            // Gather pending requests across all children.
            val current: List<Pair<String, ParentRequest>> =
                ChildRegistry.profiles(appCtx).flatMap { child ->
                    dao.pendingNow(child.childId).map { child.childId to it }
                }

            val currentKeys = current
                .map { (child, r) -> notifyKey(child, r.phoneKey) }.toSet()
            val prefs = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Copied, because the set returned by getStringSet must not be modified in place.
            val notified = (prefs.getStringSet(KEY_NOTIFIED, emptySet()) ?: emptySet()).toMutableSet()

            // Retire notifications whose entry left the queue.
            val manager = NotificationManagerCompat.from(appCtx)
            // Retirement runs even when posting is blocked, so a stale alert still disappears once
            // its entry leaves the queue.
            val retired = notified - currentKeys
            for (key in retired) {
                val (child, phoneKey) = splitNotifyKey(key)
                // Old-format keys carry no child id. They are cancelled under the bare phoneKey
                // hash they were posted with.
                if (child == null) manager.cancel(legacyNotificationId(phoneKey))
                else manager.cancel(notificationId(child, phoneKey))
                notified.remove(key)
            }

            // Post the genuinely-new ones — but never during a foreground visit:
            // the parent is looking at the queue. The entry still counts as
            // notified either way.
            if (canPost(appCtx) && // Parent-side category gate folds BOTH the parent's choice and the OS's:
                NotificationPrefs.isEffectivelyOn(appCtx, NotificationCategory.REQUESTS)
            ) {
                // When the gate above is closed this loop is skipped and nothing is marked.
                // Entries still pending then post on the first refresh after posting reopens.
                for ((child, r) in current) {
                    val key = notifyKey(child, r.phoneKey)
                    if (key in notified) continue
                    // In the foreground the key is still recorded, so the entry never pops up
                    // later, even after the app goes to the background.
                    if (!ParentApp.isForeground()) {
                        manager.notify(notificationId(child, r.phoneKey), build(appCtx, child, r))
                    }
                    notified.add(key)
                }
            }

            // Written on every run, so retirements persist even when nothing new was posted.
            prefs.edit().putStringSet(KEY_NOTIFIED, notified).apply()
        } catch (t: Throwable) {
            Log.w(TAG, "notification refresh failed", t)
        }
    }
    /**
     * The child's name is prefixed only when two or more children are registered. With one child
     * the title stays as given.
     */
    private fun titleFor(context: Context, childId: String, base: String): String =
        if (ChildRegistry.profiles(context).size >= 2) {
            "${ChildRegistry.displayName(context, childId)} · $base"
        } else {
            base
        }

    /** Tints the notification with the child's color when child colors are in use. */
    private fun tintFor(builder: NotificationCompat.Builder, context: Context, childId: String) =
        if (ChildColors.inUse(context)) {
            builder.setColor(ChildColors.forChild(context, childId))
        } else {
            builder
        }

    /**
     * splitNotifyKey splits at the first '|', so a childId must not contain '|', though a phoneKey
     * may.
     */
    private fun notifyKey(childId: String, phoneKey: String) = "$childId|$phoneKey"

    /** Keys without a separator are the old format: the bare phoneKey. */
    private fun splitNotifyKey(key: String): Pair<String?, String> {
        val p = key.indexOf('|')
        // Example: "c1|k1" gives ("c1", "k1"), and "k1" gives (null, "k1").
        return if (p < 0) null to key else key.substring(0, p) to key.substring(p + 1)
    }

    private fun build(
        context: Context,
        childId: String,
        request: ParentRequest,
    ): android.app.Notification {
        val builder = NotificationCompat.Builder(context, channelRequests())
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(titleFor(context, childId, "Approval needed"))
            .setContentText(describe(request))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setAutoCancel(true)
            .setContentIntent(openApp(context, childId))
        return tintFor(builder, context, childId).build()
    }

    private fun describe(r: ParentRequest): String {
        val number = r.number
        // Any direction other than "out" reads as incoming.
        val incoming = r.direction != "out"
        // An unrecognised via falls back to the generic contact wording. "contact" ignores
        // direction entirely.
        return when (r.via) {
            "call" -> (if (incoming) "Call from " else "Wants to call ") + number
            "sms" -> (if (incoming) "Text from " else "Wants to text ") + number
            "contact" -> "Added $number as a contact"
            else -> (if (incoming) "Contact from " else "Wants to contact ") + number
        }
    }

    /** Tapping opens the app — and hands it the child the request belongs to. */
    private fun openApp(context: Context, childId: String): PendingIntent {
        return open(context, MainActivity::class.java, 0, childId)
    }

    /** One id per (child, entry): two children can both queue the same phone
     * number, and a collision would mean only one of them ever gets cancelled. */
    private fun notificationId(childId: String, phoneKey: String) = childSalted(childId, phoneKey)

    /** The id the old bare-phoneKey format posted under — kept only to clean
     * up those notifications. */
    private fun legacyNotificationId(phoneKey: String) = phoneKey.hashCode()

    /**
     * Below API 33 there is no runtime permission for posting. From 33 on, POST_NOTIFICATIONS must
     * be granted.
     */
    private fun canPost(context: Context) = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Screening, places and lockouts each use their own band of 1000 ids, so one kind never
     * replaces another.
     */
    private const val SCREENING_BASE = 70_000
    private const val PLACES_BASE = 80_000

    /** One id per child: a second wrong attempt updates the open alert
     * instead of stacking a litter of identical ones. */
    private const val LOCKOUT_ID = 90_210
}
