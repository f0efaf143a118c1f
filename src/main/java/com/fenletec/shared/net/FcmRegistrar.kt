package com.fenletec.shared.net

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit

/**
 * Ensures the device's FCM token is registered on its paired channel.
 * Registration is idempotent and skipped when the stored token matches
 * the current one; failures are only logged.
 */
object FcmRegistrar {
    private const val TAG = "PPFcm"
    private const val TOKEN_TIMEOUT_SECONDS = 15L

    fun ensureRegistered(context: Context) {
        ensureRegistered(context, ChannelStore(context))
    }

    fun ensureRegistered(context: Context, ch: ChannelStore) {
        runCatching {
            // runCatching is inline, so these returns leave ensureRegistered directly, never
            // reaching onFailure.
            if (!ch.isPaired) return
            val token = currentTokenOrNull() ?: return
            if (token == ch.fcmToken) return
            val client = ch.client() ?: return
            client.updateFcmToken(token)
            // Stored only after the upload succeeds, so a failed upload retries next call.
            ch.fcmToken = token
            // Logs only the first eight characters of the token.
            Log.i(TAG, "registered FCM token (${token.take(8)}…)")
        }.onFailure {
            Log.w(TAG, "FCM registration failed — polling still covers us", it)
        }
    }

    /** Forget the stored token so the next ensureRegistered re-uploads it. */
    fun invalidate(context: Context) {
        ChannelStore(context).fcmToken = null
    }

    /** Blocking FCM token fetch with a deadline. Null on any failure. */
    fun currentTokenOrNull(): String? = runCatching {
        // Blocks the caller up to 15 seconds; a timeout or main-thread call throws, giving null.
        Tasks.await(FirebaseMessaging.getInstance().token, TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
    }.onFailure { Log.w(TAG, "no FCM token available", it) }.getOrNull()
}
