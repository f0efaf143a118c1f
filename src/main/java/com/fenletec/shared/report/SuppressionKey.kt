package com.fenletec.shared.report

import java.security.MessageDigest

/**
 * The key the parent app uses to remember "don't report this again" for a given message.
 *
 * It is derived from the message body locally. Normalising whitespace and case means the same text
 * always yields the same key.
 */
object SuppressionKey {
    fun of(body: String): String {
        // Example: "  Hello\n  World " and "hello world" both become "hello world" and share one
        // key.
        val normalised = body.trim().replace(Regex("\\s+"), " ").lowercase()
        val digest = MessageDigest.getInstance("SHA-256").digest(normalised.toByteArray(Charsets.UTF_8))
        // Lowercase hex: two characters per byte, so always 64 for SHA-256.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
