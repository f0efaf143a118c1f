package com.fenletec.shared.net

import android.content.Context
import android.content.SharedPreferences

/**
 * The paired sync channel link, persisted on-device: [baseUrl], [channelId], bearer [token]
 * and the peer's public key.
 *
 * Parameterised by a preferences file name; the default is `pp_channel`.
 */
class ChannelStore(context: Context, prefsName: String = DEFAULT_PREFS) {

    /**
     * applicationContext means the store keeps no reference to a caller's Activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    var baseUrl: String?
        get() {
            val v = prefs.getString(KEY_BASE_URL, null) ?: return null
            // A legacy value is rewritten on read and persisted. Callers never see it, and later
            // reads skip this branch.
            if (v in Servers.LEGACY_BASE_URLS) {
                // Rewrite a legacy base URL to the current endpoint.
                prefs.edit().putString(KEY_BASE_URL, Servers.DEFAULT_BASE_URL).apply()
                return Servers.DEFAULT_BASE_URL
            }
            return v
        }
        set(v) = prefs.edit().putString(KEY_BASE_URL, v).apply()

    var channelId: String?
        get() = prefs.getString(KEY_CHANNEL_ID, null)
        set(v) = prefs.edit().putString(KEY_CHANNEL_ID, v).apply()

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_TOKEN, v).apply()

    /** The other side's Curve25519 public key (base64). */
    var peerPublicKey: String?
        get() = prefs.getString(KEY_PEER_PUB, null)
        set(v) = prefs.edit().putString(KEY_PEER_PUB, v).apply()

    /** Stored mailbox read position. */
    var cursor: Long
        get() = prefs.getLong(KEY_CURSOR, 0L)
        set(v) = prefs.edit().putLong(KEY_CURSOR, v).apply()

    /**
     * Reserve and return the next outgoing replay sequence (starts at 1), persisted so it
     * stays strictly increasing across process death. Committed synchronously (not the lazy
     * `apply()`): a value must never be handed out twice, even if the process is killed
     * immediately after this call.
     */
    fun nextOutboundSeq(): Long {
        // A missing key reads as 0, so the first value handed out is 1.
        val next = prefs.getLong(KEY_OUT_SEQ, 0L) + 1L
        prefs.edit().putLong(KEY_OUT_SEQ, next).commit()
        return next
    }

    /** Highest peer sequence recorded so far (0 after [save]). */
    var inboundSeq: Long
        get() = prefs.getLong(KEY_IN_SEQ, 0L)
        set(v) = prefs.edit().putLong(KEY_IN_SEQ, v).apply()

    /** This device's cached FCM registration token. */
    var fcmToken: String?
        get() = prefs.getString(KEY_FCM_TOKEN, null)
        set(v) = prefs.edit().putString(KEY_FCM_TOKEN, v).apply()

    /** True once base URL, channel id, token and peer public key are all present. */
    val isPaired: Boolean get() =
        !baseUrl.isNullOrEmpty() && !channelId.isNullOrEmpty() && !token.isNullOrEmpty() &&
            !peerPublicKey.isNullOrEmpty()

    /** A [SyncClient] for the stored channel, or null when no base URL is stored. */
    fun client(): SyncClient? = baseUrl?.let { SyncClient(it, token) }

    /**
     * Persist a freshly joined channel. Clears the cached FCM token, the cursor **and** both
     * replay sequences: a new channel is a new mailbox with a new peer, so neither the old
     * mailbox's delivery position nor the old key's sequence floors apply.
     */
    fun save(baseUrl: String, channelId: String, token: String, peerPublicKey: String?) {
        // One editor applies every field and reset together. A reader never sees a new channel id
        // alongside the old cursor or sequences. apply() writes to disk asynchronously.
        prefs.edit()
            .putString(KEY_BASE_URL, baseUrl)
            .putString(KEY_CHANNEL_ID, channelId)
            .putString(KEY_TOKEN, token)
            .putString(KEY_PEER_PUB, peerPublicKey)
            .remove(KEY_FCM_TOKEN)
            .remove(KEY_CURSOR)
            .remove(KEY_OUT_SEQ)
            .remove(KEY_IN_SEQ)
            .apply()
    }

    /** Forget the channel entirely. */
    fun clear() = prefs.edit().clear().apply()

    /**
     * These strings are the keys stored on disk. Renaming one leaves existing stored values
     * unreadable.
     */
    private companion object {
        const val DEFAULT_PREFS = "pp_channel"
        const val KEY_BASE_URL = "base_url"
        const val KEY_CHANNEL_ID = "channel_id"
        const val KEY_TOKEN = "token"
        const val KEY_PEER_PUB = "peer_public_key"
        const val KEY_CURSOR = "cursor"
        const val KEY_OUT_SEQ = "outbound_seq"
        const val KEY_IN_SEQ = "inbound_seq"
        const val KEY_FCM_TOKEN = "fcm_token"
    }
}
