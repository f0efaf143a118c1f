package com.fenletec.shared.wire

import java.net.URI
import org.json.JSONObject

/**
 * Content of the two-way pairing QR, produced by the CHILD phone and scanned by the parent.
 * Entropy and direction only — no schedule, no names, no contacts (see [PairingPayload]).
 */
data class ChildPairingPayload(
    /** Relay base URL (same role as [PairingPayload.baseUrl]). */
    val baseUrl: String,
    /** Channel id the child generated for the parent-to-child direction. */
    val channelId: String,
    /** Pairing secret the child generated. */
    val pairingSecret: String,
    /** The child's public key. */
    val childPublicKey: String,
) {
    /**
     * The "d" marker is what decode requires, and what lets looksLikeParentCode tell a child-led
     * code apart from a parent-led one.
     */
    fun encode(): String = JSONObject()
        .put("v", VERSION)
        .put("d", DIRECTION)
        .put("url", baseUrl)
        .put("ch", channelId)
        .put("ps", pairingSecret)
        .put("ck", childPublicKey)
        .toString()

    /** The bare hostname the payload points at. Null on garbled URLs. */
    val host: String? get() = runCatching { URI(baseUrl).host }.getOrNull()?.takeIf { it.isNotBlank() }

    /**
     * The same relay-URL guard as [PairingPayload.rejectReason]: https always passes; cleartext
     * http only to private-network hosts. Null means the URL is acceptable.
     */
    fun rejectReason(): String? {
        // The URI constructor throws on malformed input; runCatching turns that into the "can't
        // read" message instead of a crash.
        val uri = runCatching { URI(baseUrl) }.getOrNull()
            ?: return "That code contains an address this phone can't read."
        val scheme = uri.scheme?.lowercase()
        // A relative URL has a null scheme, so it is rejected here along with ftp, file and the
        // like.
        if (scheme != "http" && scheme != "https") {
            return "That code points somewhere this app won't connect to."
        }
        val host = uri.host?.lowercase()?.takeIf { it.isNotBlank() }
            ?: return "That code contains an address this phone can't read."
        // The host is already lowercased, so "LOCALHOST" still counts as private.
        if (scheme == "http" && !PairingPayload.isPrivateHost(host)) {
            return "That code connects over an unencrypted link to $host.\n\nMessage contents would " +
                "still be protected, but who these phones talk to and when would be visible along " +
                "the way. Pairing was stopped."
        }
        return null
    }

    companion object {
        private const val VERSION = 1
        private const val DIRECTION = "c"

        /** Parses the QR `data` field; null if it isn't a valid child-to-parent pairing string. */
        fun decode(text: String): ChildPairingPayload? = runCatching {
            val o = JSONObject(text)
            // Only the direction is checked, not "v", so any version carrying "d":"c" is accepted.
            if (o.optString("d") != DIRECTION) return null // e.g. a parent-led QR or another app's code
            val payload = ChildPairingPayload(
                baseUrl = o.getString("url"),
                channelId = o.getString("ch"),
                pairingSecret = o.getString("ps"),
                childPublicKey = o.getString("ck"),
            )
            // A missing key makes getString throw and yields null, and a present but blank value
            // is also rejected here.
            if (payload.baseUrl.isBlank() || payload.channelId.isBlank() ||
                payload.pairingSecret.isBlank() || payload.childPublicKey.isBlank()
            ) null else payload
        }.getOrNull()

        /**
         * Best-effort detection for scanner UIs: true when [text] parses as a parent-led pairing
         * QR (has `pk`+`ch`, not a child-to-parent code).
         */
        fun looksLikeParentCode(text: String): Boolean = runCatching {
            val o = JSONObject(text)
            // A parent-led code has no "d" key, so optString gives "" and passes the first test.
            // Invalid JSON throws and becomes false.
            o.optString("d") != DIRECTION && o.has("pk") && o.has("ch")
        }.getOrDefault(false)
    }
}
