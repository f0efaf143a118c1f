/*
 * Holds one bug report and turns it into bytes for sending. Reports are meant to come from the
 * companion's build, which passes free text through Redact first. toJson writes the fields as a
 * JSON object, and sealed puts a plain ASCII header before the encrypted UTF-8 of that JSON. No
 * state is shared beyond the immutable fields, so toJson and sealed can be called any number of
 * times.
 */
package com.fenletec.shared.report

import com.fenletec.shared.crypto.MomsCrypto
import org.json.JSONArray
import org.json.JSONObject

/**
 * The contents of one bug report, serialised by [toJson] and sealed by [sealed].
 *
 * Build reports ONLY through [build], which redacts. The raw constructor is not a redaction
 * boundary.
 */
data class Report(
    val id: String,
    val kind: Kind,
    val side: Side,
    val createdAt: Long,
    val installId: String,
    val app: AppFacts,
    val device: DeviceFacts,
    val description: String? = null,
    val facts: Map<String, String> = emptyMap(),
    val crash: Crash? = null,
    val log: List<String> = emptyList(),
    val childFacts: Map<String, String> = emptyMap(),
    val childLog: List<String> = emptyList(),
) {
    /**
     * Written to JSON as the lowercase name, so CRASH becomes "crash"; Side is handled the same
     * way.
     */
    enum class Kind { USER, CRASH }

    /** Which side of the pairing produced the report. */
    enum class Side { PARENT, CHILD }

    data class AppFacts(
        val packageName: String,
        val versionName: String,
        val versionCode: Long,
    )

    data class DeviceFacts(
        val manufacturer: String,
        val model: String,
        val androidRelease: String,
        val sdkInt: Int,
    )

    data class Crash(
        val type: String,
        val message: String,
        val threadName: String,
        val stack: List<String>,
        val happenedAt: Long,
    )

    /**
     * Some JSON keys differ from the property names: pkg, android, sdk and thread. Identity, app
     * and device fields are always written. Optional fields are left out when null or empty, so a
     * missing key means no value.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("v", VERSION)
        json.put("id", id)
        json.put("kind", kind.name.lowercase())
        json.put("side", side.name.lowercase())
        json.put("createdAt", createdAt)
        json.put("installId", installId)
        json.put(
            "app",
            JSONObject()
                .put("pkg", app.packageName)
                .put("versionName", app.versionName)
                .put("versionCode", app.versionCode),
        )
        json.put(
            "device",
            JSONObject()
                .put("manufacturer", device.manufacturer)
                .put("model", device.model)
                .put("android", device.androidRelease)
                .put("sdk", device.sdkInt),
        )
        /**
         * build turns a description that is blank after redaction into null, so such a description
         * never reaches the JSON.
         */
        if (description != null) json.put("description", description)
        /**
         * Both fact maps use orderedPairs, so the reader sees entries in the map's iteration
         * order.
         */
        if (facts.isNotEmpty()) json.put("facts", facts.orderedPairs())
        if (crash != null) {
            json.put(
                "crash",
                JSONObject()
                    .put("type", crash.type)
                    .put("message", crash.message)
                    .put("thread", crash.threadName)
                    .put("happenedAt", crash.happenedAt)
                    .put("stack", JSONArray(crash.stack)),
            )
        }
        if (log.isNotEmpty()) json.put("log", JSONArray(log))
        if (childFacts.isNotEmpty()) json.put("childFacts", childFacts.orderedPairs())
        if (childLog.isNotEmpty()) json.put("childLog", JSONArray(childLog))
        return json
    }

    // Encoded as an array of {k, v} objects so the map's iteration order is kept.
    private fun Map<String, String>.orderedPairs(): JSONArray {
        val array = JSONArray()
        for ((key, value) in this) {
            // For example, a map of a to 1 and b to 2 becomes
            // [{"k":"a","v":"1"},{"k":"b","v":"2"}].
            array.put(JSONObject().put("k", key).put("v", value))
        }
        return array
    }

    /**
     * An ASCII header line followed by the UTF-8 JSON of this report, anonymously sealed to
     * the given recipient public key.
     */
    fun sealed(recipientPublicKeyB64: String = ReportKey.PUBLIC): ByteArray {
        // With the current constants this is "aegis-report/1 key=1" followed by a newline, which
        // separates the readable header from the binary body.
        val header = "$MAGIC/$VERSION key=1\n".toByteArray(Charsets.US_ASCII)
        // Only the JSON body goes to MomsCrypto with the recipient key; the header is never
        // encrypted.
        val body = MomsCrypto.sealAnonymous(toJson().toString().toByteArray(Charsets.UTF_8), recipientPublicKeyB64)
        // Plain concatenation, so the body starts right after the header's newline byte.
        return header + body
    }

    /**
     * build redacts description with Redact.description and these with Redact.line: fact and
     * child-fact values but not their keys, the crash message and each stack line, and every log
     * and child-log line. The crash type and thread name are kept as given, as are id, installId,
     * app and device.
     */
    companion object {
        const val MAGIC = "aegis-report"
        /**
         * Used both in the header and as the "v" field, so changing it changes both.
         */
        const val VERSION = 1

        /**
         * The only supported way to make a report. Every free-text field is pushed through
         * [Redact] here.
         */
        fun build(
            id: String,
            kind: Kind,
            side: Side,
            createdAt: Long,
            installId: String,
            app: AppFacts,
            device: DeviceFacts,
            description: String? = null,
            facts: Map<String, String> = emptyMap(),
            crash: Crash? = null,
            log: List<String> = emptyList(),
            childFacts: Map<String, String> = emptyMap(),
            childLog: List<String> = emptyList(),
        ): Report =
            Report(
                id = id,
                kind = kind,
                side = side,
                createdAt = createdAt,
                installId = installId,
                app = app,
                device = device,
                description = description?.let(Redact::description)?.takeIf { it.isNotBlank() },
                facts = facts.mapValues { Redact.line(it.value) },
                crash = crash?.copy(
                    message = Redact.line(crash.message),
                    stack = crash.stack.map(Redact::line),
                ),
                log = log.map(Redact::line),
                childFacts = childFacts.mapValues { Redact.line(it.value) },
                childLog = childLog.map(Redact::line),
            )
    }
}
