package com.fenletec.shared.report

import com.fenletec.shared.crypto.MomsCrypto
import org.json.JSONObject

/**
 * The record that this parent agreed to these terms.
 *
 * It is sent as an anonymous seal, so whoever stores it cannot read it
 * without the recipient's private key.
 *
 *   - [parentPublicKey] is this device's own key.
 *   - [termsSha256] is the only fact kept about what was shown, so a record
 *     can only be checked against a text that can still be produced.
 */
data class ConsentRecord(
    val id: String,
    val choice: String,
    val termsVersion: Int,
    val termsSha256: String,
    val agreedAt: Long,
    val parentPublicKey: String,
    val appVersion: String,
    val androidRelease: String,
) {

    /**
     * "v" carries the format version inside the sealed body as well as in the plain header.
     */
    fun toJson(): JSONObject =
        JSONObject()
            .put("v", VERSION)
            .put("id", id)
            .put("choice", choice)
            .put("termsVersion", termsVersion)
            .put("termsSha256", termsSha256)
            .put("agreedAt", agreedAt)
            .put("parentPublicKey", parentPublicKey)
            .put("appVersion", appVersion)
            .put("androidRelease", androidRelease)

    /**
     * Seals the record into file content.
     *
     * A plain header comes first and the sealed body after it, so what a
     * file is can be seen without decrypting:
     *
     *   aegis-consent/1 key=1
     *   <sealed bytes>
     *
     * By default the record is sealed to the bundled consent public key.
     */
    fun sealed(recipientPublicKeyB64: String = "yt6WtecrkQJnCRVkuq5P8dx9Tpz7gKRMDCAvKOuPWxU="): ByteArray =
        "$MAGIC/$VERSION key=1\n".toByteArray(Charsets.US_ASCII) +
            MomsCrypto.sealAnonymous(toJson().toString().toByteArray(Charsets.UTF_8), recipientPublicKeyB64)

    /**
     * MAGIC and VERSION also build the header line, e.g. "aegis-consent/1 key=1".
     */
    companion object {
        const val VERSION = 1
        const val MAGIC = "aegis-consent"

        /** SHA-256 of the terms text, as lowercase hex. */
        fun hashOf(termsText: String): String {
            // Hash a normalised form: whitespace runs collapse to one space
            // and the ends are trimmed.
            val canonical = termsText.replace(Regex("\\s+"), " ").trim()
            // SHA-256 gives 32 bytes, so the result is always 64 hex characters.
            val digest = java.security.MessageDigest.getInstance("SHA-256")
                .digest(canonical.toByteArray(Charsets.UTF_8))
            // %02x prints a negative Byte unsigned, so -1 becomes "ff", keeping two characters per
            // byte.
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
