package com.fenletec.shared.wire

import java.net.URI
import org.json.JSONObject

/**
 * Content of the pairing QR the parent's phone displays.
 *
 * Carries what a fresh install needs to join the same channel: the relay [baseUrl], the
 * [channelId], the [pairingSecret] and the parent's public key [parentPublicKey].
 */
data class PairingPayload(
    /** Relay base URL. */
    val baseUrl: String,
    val channelId: String,
    val pairingSecret: String,
    val parentPublicKey: String,
) {
    fun encode(): String = JSONObject()
        .put("v", VERSION)
        .put("url", baseUrl)
        .put("ch", channelId)
        .put("ps", pairingSecret)
        .put("pk", parentPublicKey)
        .toString()

    /** The bare hostname the payload points at. Null on garbled URLs. */
    val host: String? get() = runCatching { URI(baseUrl).host }.getOrNull()?.takeIf { it.isNotBlank() }

    /**
     * A human-readable reason the payload's relay [baseUrl] must NOT be used, or null if it is
     * acceptable. Rejects:
     *  - unreadable addresses or addresses without a host;
     *  - any non-HTTP(S) scheme;
     *  - cleartext `http://` to anything that is not obviously a private host (see [isPrivateHost]).
     * `https://` always passes.
     */
    fun rejectReason(): String? {
        val uri = runCatching { URI(baseUrl) }.getOrNull()
            ?: return "That code contains an address this phone can't read."
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            return "That code points somewhere this app won't connect to."
        }
        // URI leaves the host null for opaque forms such as "http:relay". Those get the same
        // "can't read" message as garbled URLs.
        val host = uri.host?.lowercase()?.takeIf { it.isNotBlank() }
            ?: return "That code contains an address this phone can't read."
        if (scheme == "http" && !isPrivateHost(host)) {
            return "That code connects over an unencrypted link to $host.\n\nMessage contents would " +
                "still be protected, but who this phone talks to and when would be visible along " +
                "the way. Pairing was stopped."
        }
        return null
    }

    companion object {
        private const val VERSION = 1

        /** Parses the QR `data` field; null if it isn't a valid pairing string. */
        fun decode(text: String): PairingPayload? = runCatching {
            val o = JSONObject(text)
            // optInt gives 0 when "v" is absent or not a number, so unversioned codes decode to
            // null.
            if (o.optInt("v") != VERSION) return null
            // A missing key makes getString throw, and runCatching turns that into null. A
            // child-led code lacks "pk" and fails this way.
            PairingPayload(
                baseUrl = o.getString("url"),
                channelId = o.getString("ch"),
                pairingSecret = o.getString("ps"),
                parentPublicKey = o.getString("pk"),
            )
        }.getOrNull()

        /**
         * True only when [host] is `localhost`, the IPv6 loopback, or an IPv4 literal in a
         * loopback, private or link-local range; everything else counts as public.
         */
        internal fun isPrivateHost(host: String): Boolean {
            // URI.getHost() keeps the brackets around IPv6 literals
            if (host == "localhost" || host == "::1" || host == "[::1]") return true
            val parts = host.split(".")
            // Hostnames and IPv6 literals other than ::1 fail here and count as public.
            if (parts.size != 4 || parts.any { it.toIntOrNull() == null }) return false // not an IPv4 literal
            val octets = parts.map { it.toInt() }
            if (octets.any { it !in 0..255 }) return false
            val a = octets[0]
            val b = octets[1]
            return a == 127 ||                       // loopback
                a == 10 ||                            // 10.0.0.0/8
                (a == 192 && b == 168) ||             // 192.168.0.0/16
                (a == 172 && b in 16..31) ||          // 172.16.0.0/12
                (a == 169 && b == 254)                // link-local
        }
    }
}
