package com.fenletec.parent.sync

import android.content.Context
import android.content.SharedPreferences

/**
 * Tracks whether syncing is healthy.
 *
 * Two timestamps are tracked because they mean different things and fail
 * independently:
 *
 *  - LAST SERVER SYNC: a pull round trip succeeded.
 *
 *  - LAST CHILD APPEARANCE: the newest timestamp reported by the child.
 */
object SyncHealth {

    sealed interface Status {
        /** Not linked to any child yet. */
        data object NotPaired : Status

        /** Linked, but the first pull has not completed yet. */
        data object Connecting : Status

        /** Pulls are succeeding right now. */
        data class Healthy(val childSeenAgoMs: Long?) : Status

        /** The last pull failed and nothing has synced since. */
        data class ServerUnreachable(val error: String?, val childSeenAgoMs: Long?) : Status

        /**
         * The server is reachable, but the child has not been seen for longer
         * than [CHILD_STALE_AFTER_MS].
         */
        data class ChildSilent(val forMs: Long) : Status

        /** True when something actually needs the parent's attention. */
        val isProblem: Boolean get() = this is ServerUnreachable || this is ChildSilent
    }

    /** Child silence longer than this counts as a problem. */
    const val CHILD_STALE_AFTER_MS = 20L * 60 * 1000

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Clearing the error here is the only way status stops reporting ServerUnreachable once a
     * failure is recorded.
     */
    fun recordServerOk(context: Context) {
        prefs(context).edit()
            .putLong(KEY_SERVER_OK, System.currentTimeMillis())
            .remove(KEY_LAST_ERROR)
            .apply()
    }

    /**
     * A null error is stored as text, because a missing key reads as "no error" in status. The
     * last success time is left as it was.
     */
    fun recordServerFailure(context: Context, error: String?) {
        prefs(context).edit().putString(KEY_LAST_ERROR, error ?: "unknown error").apply()
    }

    /**
     * @param childTimestamp the child's reported timestamp. Values that are not
     *   positive or lie in the future are replaced by the current time.
     */
    fun recordChildSeen(context: Context, childTimestamp: Long) {
        val now = System.currentTimeMillis()
        // Zero, negative or future values become now. For example, a child clock that runs ahead
        // cannot push "last seen" past the present.
        val ts = if (childTimestamp in 1..now) childTimestamp else now
        val p = prefs(context)
        // Keeps the newest value, so an older snapshot arriving late never moves child-seen
        // backwards.
        val latest = maxOf(p.getLong(KEY_CHILD_SEEN, 0L), ts)
        p.edit()
            .putLong(KEY_CHILD_SEEN, latest)
            // When the snapshot arrived, as opposed to the newest child-reported
            // moment in it.
            .putLong(KEY_SNAPSHOT_ARRIVED, now)
            .apply()
    }

    /** When the newest snapshot arrived — see recordChildSeen. */
    fun lastSnapshotArrivedAt(context: Context): Long =
        prefs(context).getLong(KEY_SNAPSHOT_ARRIVED, 0L)

    /** Wall-clock ms of the last successful server pull, or 0 if never. */
    fun lastServerOkAt(context: Context): Long =
        prefs(context).getLong(KEY_SERVER_OK, 0L)

    /** Newest child timestamp ever seen, or 0 if never. */
    fun lastChildSeenAt(context: Context): Long =
        prefs(context).getLong(KEY_CHILD_SEEN, 0L)

    fun lastError(context: Context): String? =
        prefs(context).getString(KEY_LAST_ERROR, null)

    fun status(context: Context, paired: Boolean): Status {
        if (!paired) return Status.NotPaired
        val now = System.currentTimeMillis()
        val serverOk = lastServerOkAt(context)
        val childSeen = lastChildSeenAt(context)
        // Zero means the child was never seen, so the age is null rather than the whole epoch.
        val childSeenAgo = if (childSeen > 0) now - childSeen else null
        // A recorded error outranks everything, even when no pull has ever succeeded.
        lastError(context)?.let { return Status.ServerUnreachable(it, childSeenAgo) }
        if (serverOk == 0L) return Status.Connecting
        // The limit is 1,200,000 ms. Seen 25 minutes ago gives ChildSilent(1500000); exactly 20
        // minutes is still Healthy.
        return if (childSeenAgo != null && childSeenAgo > CHILD_STALE_AFTER_MS) {
            Status.ChildSilent(childSeenAgo)
        } else {
            Status.Healthy(childSeenAgo)
        }
    }

    private const val PREFS = "pp_parent_health"
    private const val KEY_SERVER_OK = "last_server_ok"
    private const val KEY_CHILD_SEEN = "last_child_seen"
    private const val KEY_SNAPSHOT_ARRIVED = "last_snapshot_arrived"
    private const val KEY_LAST_ERROR = "last_error"
}
