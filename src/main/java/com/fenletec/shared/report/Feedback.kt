package com.fenletec.shared.report

import com.fenletec.shared.crypto.MomsCrypto
import org.json.JSONArray
import org.json.JSONObject

/**
 * A detection ON ONE PHONE, judged by the PARENT, sent as feedback.
 *
 * WHAT IS SENT
 * ------------
 * The numbers always; the text only when the parent chose [Consent.TEXT]. The judgment time is
 * floored to the day.
 *
 * THE HUMAN JUDGMENT IS THE PAYLOAD
 * ---------------------------------
 * [systemFlagged] says what the model thought; [parentConcerning] says what the parent thought.
 *
 *   Flagged,     concerning        ->  good_catch
 *   Flagged,     not concerning    ->  false_alarm
 *   Not flagged, concerning        ->  miss
 *   Not flagged, not concerning    ->  agreed_safe
 */
data class Feedback(
    // Record id.
    val id: String,

    // What THE SYSTEM thought, what the parent thought, and whether the parent changed the band.
    val systemFlagged: Boolean,
    val parentConcerning: Boolean,
    val parentChanged: Boolean,

    val category: String,
    val categories: List<String>,
    val score: Float,
    val severity: Int,
    val critical: Boolean,
    val direction: String,

    val modelVersion: String,
    val policyVersion: String,

    val sensitivity: String,

    // Length of the original line, sent even when the text itself is not.
    val messageLength: Int,

    // The redacted line. Null unless the parent chose to send the text.
    val text: String? = null,

    // The [Consent] name the parent chose.
    val consentChoice: String,

    // Which disclosure version the parent was shown.
    val termsVersion: Int,

    val judgedOnDay: Long,
) {
    enum class Consent {
        // The parent was never asked.
        UNASKED,

        // The parent declined.
        DECLINED,

        // The numbers only.
        NUMBERS,

        // The numbers and the redacted line.
        TEXT;

        fun contributes() = this == NUMBERS || this == TEXT

        companion object {
            /** Unknown or null keys map to [UNASKED]. */
            fun fromKey(key: String?): Consent =
                entries.firstOrNull { it.name == key } ?: UNASKED
        }
    }

    companion object {
        const val VERSION = 1

        /** Version of the disclosure shown to the parent. */
        const val TERMS_VERSION = 2

        /** One day in milliseconds. */
        const val DAY_MS = 24L * 60 * 60 * 1_000

        /**
         * Build the record to send, or null when nothing may be sent.
         *
         * Returns null for [Consent.UNASKED] and [Consent.DECLINED], and when the system did not
         * flag the message unless the parent chose [Consent.TEXT].
         *
         * @param body      the line that was judged; sent only for [Consent.TEXT], after [Redact.line]
         * @param judgedAt  epoch millis, floored to the day
         */
        fun build(
            id: String,
            consent: Consent,
            systemFlagged: Boolean,
            parentConcerning: Boolean,
            parentChanged: Boolean,
            category: String,
            categories: List<String>,
            score: Float,
            severity: Int,
            critical: Boolean,
            direction: String,
            modelVersion: String,
            policyVersion: String,
            sensitivity: String,
            body: String,
            judgedAt: Long,
        ): Feedback? {

            // Nothing declined, nothing unasked.
            if (!consent.contributes()) return null

            // Unflagged messages are only sent when the parent chose to share the text.
            if (!systemFlagged && consent != Consent.TEXT) return null

            // The text is redacted once, here, and only when the parent asked for it to be sent.
            val cooked = if (consent == Consent.TEXT) Redact.line(body) else null

            return Feedback(
                id = id,
                systemFlagged = systemFlagged,
                parentConcerning = parentConcerning,
                parentChanged = parentChanged,
                category = category,
                categories = categories,
                score = score,
                severity = severity,
                critical = critical,
                direction = direction,
                modelVersion = modelVersion,
                policyVersion = policyVersion,
                sensitivity = sensitivity,
                messageLength = body.length,
                text = cooked,
                consentChoice = consent.name,
                termsVersion = TERMS_VERSION,
                judgedOnDay = (judgedAt / DAY_MS) * DAY_MS,
            )
        }

        const val MAGIC = "aegis-feedback"
    }

    /**
     * Machine-readable form.
     *
     * `outcome` is included as well as the two booleans it is derived from.
     */
    fun toJson(): JSONObject =
        JSONObject()
            .put("", VERSION)
            .put("", id)
            .put("systemFlagged", systemFlagged)
            .put("parentConcerning", parentConcerning)
            .put("parentChanged", parentChanged)
            .put("outcome", outcome())
            .put("category", category)
            .put("categories", JSONArray(categories))
            .put("score", score)
            .put("severity", severity)
            .put("critical", critical)
            .put("direction", direction)
            .put("modelVersion", modelVersion)
            .put("policyVersion", policyVersion)
            .put("sensitivity", sensitivity)
            .put("messageLength", messageLength)
            .put("consent", consentChoice)
            .put("termsVersion", termsVersion)
            .put("judgedOnDay", judgedOnDay)
            .also { if (text != null) it.put("text", text) }

    fun outcome(): String = when {
        systemFlagged && parentConcerning -> "good_catch"

        systemFlagged && !parentConcerning -> "false_alarm"

        !systemFlagged && parentConcerning -> "miss"
        else -> "agreed_safe"
    }

    /**
     * An ASCII header line followed by the JSON, sealed anonymously to the recipient's public key.
     */
    fun sealed(recipientPublicKeyB64: String = ""): ByteArray {
        val body = toJson().toString().toByteArray(Charsets.UTF_8)
        val header = MAGIC + "/" + VERSION + " key=1\n"
        return header.toByteArray(Charsets.US_ASCII) +
            MomsCrypto.sealAnonymous(body, recipientPublicKeyB64)
    }
}
