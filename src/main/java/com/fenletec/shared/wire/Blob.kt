package com.fenletec.shared.wire

import com.fenletec.shared.crypto.MomsCrypto
import org.json.JSONArray
import org.json.JSONObject

/**
 * One message on a paired channel: a [kind], its JSON [body], the sender's replay sequence [seq]
 * (from `ChannelStore.nextOutboundSeq`; the receiver drops any seq not above its
 * `ChannelStore.inboundSeq`) and the sender's clock [sentAt]. On the wire it is the UTF-8 JSON
 * `{"kind","seq","sentAt","body"}` inside a [MomsCrypto.seal] envelope.
 *
 * The nested classes are the bodies of each kind, each with `toJson()` and `from(JSONObject)`.
 */
class Blob(
    val kind: String,
    val body: JSONObject,
    val seq: Long = 0,
    val sentAt: Long = System.currentTimeMillis(),
) {
    /** Seal this blob so only the holder of [peerPublicKey]'s private key can open it. */
    fun seal(peerPublicKey: String, myPrivateKey: String): ByteArray {
        val json = JSONObject().put("kind", kind).put("seq", seq).put("sentAt", sentAt).put("body", body)
        return MomsCrypto.seal(json.toString().toByteArray(Charsets.UTF_8), peerPublicKey, myPrivateKey)
    }

    /** The policy the parent sets for one app on the child's phone. Times are minutes of day. */
    data class AppPolicy(
        /** "allowed" | "blocked" | "paused"; null when the policy names none. */
        val availability: String? = null,
        val pausedUntil: Long? = null,
        val grantedUntil: Long? = null,
        val dailyLimitMin: Int? = null,
        val weekdayStart: Int? = null,
        val weekdayEnd: Int? = null,
        val weekendStart: Int? = null,
        val weekendEnd: Int? = null,
    )

    /** An order from the parent to the child's phone. */
    data class Command(
        val type: String,
        val value: String? = null,
        val packageName: String? = null,
        val policy: AppPolicy? = null,
        val action: String? = null,
        val name: String? = null,
        val fence: State.Fence? = null,
    ) {
        fun toJson(): JSONObject = JSONObject().put("type", type).put("value", value)
            .put("packageName", packageName).put("policy", policy?.let(::appPolicyJson))
            .put("action", action).put("name", name).put("fence", fence?.toJson())

        companion object {
            fun from(o: JSONObject) = Command(
                o.getString("type"), o.str("value"), o.str("packageName"),
                o.optJSONObject("policy")?.let(::appPolicyFrom), o.str("action"), o.str("name"),
                o.optJSONObject("fence")?.let { State.Fence.from(it) },
            )
        }
    }

    /** A message the child's screening flagged. */
    data class Alert(
        val category: String,
        val score: Float,
        val threadKey: String,
        val number: String,
        val timestamp: Long,
        /** JSON array text. */
        val messagesJson: String = "[]",
        val severity: Int = 0,
        val critical: Boolean = false,
        /** JSON array text. */
        val categoriesJson: String = "[]",
        val direction: String = "",
        val policyVersion: String = "",
        val modelVersion: String = "",
        val sensitivity: String = "",
        /** When screening flagged it; 0 when unknown. */
        val detectedAt: Long = 0,
    ) {
        fun toJson(): JSONObject = JSONObject().put("category", category).put("score", score)
            .put("threadKey", threadKey).put("number", number).put("timestamp", timestamp)
            .put("messages", JSONArray(messagesJson)).put("severity", severity).put("critical", critical)
            .put("categories", JSONArray(categoriesJson)).put("direction", direction)
            .put("policyVersion", policyVersion).put("modelVersion", modelVersion)
            .put("sensitivity", sensitivity).put("detectedAt", detectedAt)

        companion object {
            fun from(o: JSONObject) = Alert(
                o.getString("category"), o.getDouble("score").toFloat(), o.getString("threadKey"),
                o.getString("number"), o.getLong("timestamp"),
                o.optJSONArray("messages")?.toString() ?: "[]", o.optInt("severity"),
                o.optBoolean("critical"), o.optJSONArray("categories")?.toString() ?: "[]",
                o.optString("direction"), o.optString("policyVersion"), o.optString("modelVersion"),
                o.optString("sensitivity"), o.optLong("detectedAt"),
            )
        }
    }

    /** A contact the child's rule left for the parent to decide. */
    data class ContactRequest(
        val number: String,
        val phoneKey: String,
        val via: String,
        val direction: String,
        val sampleText: String? = null,
        val timestamp: Long,
        val name: String? = null,
    ) {
        fun toJson(): JSONObject = JSONObject().put("number", number).put("phoneKey", phoneKey)
            .put("via", via).put("direction", direction).put("sampleText", sampleText)
            .put("timestamp", timestamp).put("name", name)

        companion object {
            fun from(o: JSONObject) = ContactRequest(
                o.getString("number"), o.getString("phoneKey"), o.getString("via"),
                o.getString("direction"), o.str("sampleText"), o.getLong("timestamp"), o.str("name"),
            )
        }
    }

    /** The child's whole list of one [kind] ("approved" | "blocked"). */
    data class Roster(val kind: String, val entries: List<Entry>) {
        data class Entry(val name: String, val number: String, val phoneKey: String)

        fun toJson(): JSONObject = JSONObject().put("kind", kind).put("entries", array(entries) {
            JSONObject().put("name", it.name).put("number", it.number).put("phoneKey", it.phoneKey)
        })

        companion object {
            fun from(o: JSONObject) = Roster(o.getString("kind"), o.list("entries") {
                Entry(it.getString("name"), it.getString("number"), it.getString("phoneKey"))
            })
        }
    }

    /** The parent's queued roster ops the child has applied, by phone key. */
    data class RosterAck(val phoneKeys: List<String>) {
        fun toJson(): JSONObject = JSONObject().put("phoneKeys", JSONArray(phoneKeys))

        companion object {
            fun from(o: JSONObject) = RosterAck(
                o.getJSONArray("phoneKeys").let { a -> (0 until a.length()).map { a.getString(it) } },
            )
        }
    }

    data class CallLog(val calls: List<Call>) {
        data class Call(val number: String, val phoneKey: String, val type: String, val durationSec: Long, val timestamp: Long)

        fun toJson(): JSONObject = JSONObject().put("calls", array(calls) {
            JSONObject().put("number", it.number).put("phoneKey", it.phoneKey).put("type", it.type)
                .put("durationSec", it.durationSec).put("timestamp", it.timestamp)
        })

        companion object {
            fun from(o: JSONObject) = CallLog(o.list("calls") {
                Call(it.getString("number"), it.getString("phoneKey"), it.getString("type"),
                    it.getLong("durationSec"), it.getLong("timestamp"))
            })
        }
    }

    data class Location(
        val latitude: Double,
        val longitude: Double,
        val accuracyMeters: Float,
        val fixedAt: Long,
        val status: String,
        val timestamp: Long,
    ) {
        fun toJson(): JSONObject = JSONObject().put("latitude", latitude).put("longitude", longitude)
            .put("accuracyMeters", accuracyMeters).put("fixedAt", fixedAt).put("status", status)
            .put("timestamp", timestamp)

        companion object {
            fun from(o: JSONObject) = Location(
                o.getDouble("latitude"), o.getDouble("longitude"), o.getDouble("accuracyMeters").toFloat(),
                o.getLong("fixedAt"), o.getString("status"), o.getLong("timestamp"),
            )
        }
    }

    /** Apps the child installed that wait for the parent's approval. */
    data class AppRequests(val requests: List<Request>) {
        data class Request(
            val packageName: String,
            val label: String,
            val versionName: String?,
            /** Base64 PNG. */
            val iconPng: String?,
            val installedAt: Long,
            val timestamp: Long,
        )

        fun toJson(): JSONObject = JSONObject().put("requests", array(requests) {
            JSONObject().put("packageName", it.packageName).put("label", it.label)
                .put("versionName", it.versionName).put("iconPng", it.iconPng)
                .put("installedAt", it.installedAt).put("timestamp", it.timestamp)
        })

        companion object {
            fun from(o: JSONObject) = AppRequests(o.list("requests") {
                Request(it.getString("packageName"), it.getString("label"), it.str("versionName"),
                    it.str("iconPng"), it.getLong("installedAt"), it.getLong("timestamp"))
            })
        }
    }

    /** The child's full app inventory. */
    data class Inventory(val apps: List<App>) {
        data class App(
            val packageName: String,
            val label: String,
            /** Base64 PNG. */
            val iconPng: String?,
            val system: Boolean,
            val childInstalled: Boolean,
            /** "active" | "paused" | "hidden". */
            val state: String,
            val updatedAt: Long,
            val policy: AppPolicy? = null,
            /** "window" | "limit" while the app is stopped right now. */
            val stopReason: String? = null,
            val usedTodayMin: Int? = null,
            val canMeasureUsage: Boolean = false,
        )

        fun toJson(): JSONObject = JSONObject().put("apps", array(apps) {
            JSONObject().put("packageName", it.packageName).put("label", it.label).put("iconPng", it.iconPng)
                .put("system", it.system).put("childInstalled", it.childInstalled).put("state", it.state)
                .put("updatedAt", it.updatedAt).put("policy", it.policy?.let(::appPolicyJson))
                .put("stopReason", it.stopReason).put("usedTodayMin", it.usedTodayMin)
                .put("canMeasureUsage", it.canMeasureUsage)
        })

        companion object {
            fun from(o: JSONObject) = Inventory(o.list("apps") {
                App(
                    it.getString("packageName"), it.getString("label"), it.str("iconPng"),
                    it.getBoolean("system"), it.getBoolean("childInstalled"), it.getString("state"),
                    it.getLong("updatedAt"), it.optJSONObject("policy")?.let(::appPolicyFrom),
                    it.str("stopReason"), it.int("usedTodayMin"), it.optBoolean("canMeasureUsage"),
                )
            })
        }
    }

    /** Web access buckets; [Bucket.seq] makes a re-sent bucket the same row. */
    data class WebHistory(val buckets: List<Bucket>) {
        data class Bucket(val seq: Long, val site: String, val count: Int, val blockedCount: Int, val lastSeen: Long)

        fun toJson(): JSONObject = JSONObject().put("buckets", array(buckets) {
            JSONObject().put("seq", it.seq).put("site", it.site).put("count", it.count)
                .put("blockedCount", it.blockedCount).put("lastSeen", it.lastSeen)
        })

        companion object {
            fun from(o: JSONObject) = WebHistory(o.list("buckets") {
                Bucket(it.getLong("seq"), it.getString("site"), it.getInt("count"),
                    it.getInt("blockedCount"), it.getLong("lastSeen"))
            })
        }
    }

    /** The child phone's own facts (in order) and recent log lines. */
    data class Diagnostics(val facts: Map<String, String>, val log: List<String>) {
        fun toJson(): JSONObject = JSONObject()
            .put("facts", array(facts.entries.toList()) { JSONObject().put("k", it.key).put("v", it.value) })
            .put("log", JSONArray(log))

        companion object {
            fun from(o: JSONObject): Diagnostics {
                val facts = linkedMapOf<String, String>()
                o.list("facts") { facts[it.getString("k")] = it.getString("v") }
                val log = o.optJSONArray("log")?.let { a -> (0 until a.length()).map { a.getString(it) } }
                return Diagnostics(facts, log.orEmpty())
            }
        }
    }

    /** What the child's phone reports about itself. */
    data class State(
        val deviceName: String? = null,
        val versionName: String? = null,
        val versionCode: Long = 0,
        val screeningHealth: String? = null,
        val fenceHealth: String? = null,
        val updateError: String? = null,
        val usbDebuggingBlocked: Boolean = false,
        /** "pinned" | "off" | "fallback". */
        val webFilterState: String? = null,
        val webFilterId: String? = null,
        /** A WebAccessLevel key. */
        val webAccessLevel: String? = null,
        /** A SensitivityLevel key. */
        val sensitivity: String? = null,
        /** A WordFilterLevel key. */
        val wordFilterLevel: String? = null,
        /** Whether this parent is the phone's main parent. */
        val isOwner: Boolean = false,
        val contactGating: Boolean = false,
        val fences: List<Fence> = emptyList(),
        /** Sites the parent marked "always allow" / "always block", as in force on the phone. */
        val webAllowedSites: List<String> = emptyList(),
        val webBlockedSites: List<String> = emptyList(),
    ) {
        /** A place on the child's phone: a circle, with arrive/leave alerts on or off. */
        data class Fence(
            val id: String,
            val name: String,
            val latitude: Double,
            val longitude: Double,
            val radiusMeters: Float,
            val alertsOn: Boolean,
        ) {
            fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("latitude", latitude)
                .put("longitude", longitude).put("radiusMeters", radiusMeters).put("alertsOn", alertsOn)

            companion object {
                fun from(o: JSONObject) = Fence(
                    o.getString("id"), o.getString("name"), o.getDouble("latitude"), o.getDouble("longitude"),
                    o.getDouble("radiusMeters").toFloat(), o.getBoolean("alertsOn"),
                )
            }
        }

        fun toJson(): JSONObject = JSONObject().put("deviceName", deviceName).put("versionName", versionName)
            .put("versionCode", versionCode).put("screeningHealth", screeningHealth)
            .put("fenceHealth", fenceHealth).put("updateError", updateError)
            .put("usbDebuggingBlocked", usbDebuggingBlocked).put("webFilterState", webFilterState)
            .put("webFilterId", webFilterId).put("webAccessLevel", webAccessLevel)
            .put("sensitivity", sensitivity).put("wordFilterLevel", wordFilterLevel).put("isOwner", isOwner)
            .put("contactGating", contactGating).put("fences", array(fences) { it.toJson() })
            .put("webAllowedSites", JSONArray(webAllowedSites)).put("webBlockedSites", JSONArray(webBlockedSites))

        companion object {
            fun from(o: JSONObject) = State(
                o.str("deviceName"), o.str("versionName"), o.optLong("versionCode"), o.str("screeningHealth"),
                o.str("fenceHealth"), o.str("updateError"), o.optBoolean("usbDebuggingBlocked"),
                o.str("webFilterState"), o.str("webFilterId"), o.str("webAccessLevel"), o.str("sensitivity"),
                o.str("wordFilterLevel"), o.optBoolean("isOwner"), o.optBoolean("contactGating"),
                o.list("fences") { Fence.from(it) }, o.strings("webAllowedSites"), o.strings("webBlockedSites"),
            )
        }
    }

    /** The child arrived at ([entered]) or left a place. */
    data class FenceCrossing(val fenceId: String, val fenceName: String, val entered: Boolean, val at: Long) {
        fun toJson(): JSONObject = JSONObject().put("fenceId", fenceId).put("fenceName", fenceName)
            .put("entered", entered).put("at", at)

        companion object {
            fun from(o: JSONObject) = FenceCrossing(
                o.getString("fenceId"), o.getString("fenceName"), o.getBoolean("entered"), o.optLong("at"),
            )
        }
    }

    /** Repeated wrong PINs locked the parent controls on the child's phone. */
    data class PinLockout(val failedAttempts: Int, val lockoutMs: Long) {
        fun toJson(): JSONObject = JSONObject().put("failedAttempts", failedAttempts).put("lockoutMs", lockoutMs)

        companion object {
            fun from(o: JSONObject) = PinLockout(o.getInt("failedAttempts"), o.getLong("lockoutMs"))
        }
    }

    companion object {
        const val COMMAND = "command"
        const val ALERT = "alert"
        const val CONTACT_REQUEST = "contact_request"
        const val ROSTER = "roster"
        const val ROSTER_ACK = "roster_ack"
        const val CALL_LOG = "call_log"
        const val LOCATION = "location"
        const val APP_REQUESTS = "app_requests"
        const val INVENTORY = "inventory"
        const val WEB_HISTORY = "web_history"
        const val DIAGNOSTICS = "diagnostics"
        const val STATE = "state"
        const val FENCE_CROSSING = "fence_crossing"
        const val PIN_LOCKOUT = "pin_lockout"

        /** Open an envelope from [peerPublicKey]; null when it does not open or is not a blob. */
        fun open(envelope: ByteArray, peerPublicKey: String, myPrivateKey: String): Blob? {
            val plain = MomsCrypto.open(envelope, peerPublicKey, myPrivateKey) ?: return null
            return runCatching {
                val o = JSONObject(String(plain, Charsets.UTF_8))
                Blob(o.getString("kind"), o.getJSONObject("body"), o.getLong("seq"), o.getLong("sentAt"))
            }.getOrNull()
        }

        /** Null fields are left out, so [appPolicyFrom] gives back the same policy. */
        fun appPolicyJson(p: AppPolicy): JSONObject = JSONObject()
            .put("availability", p.availability).put("pausedUntil", p.pausedUntil)
            .put("grantedUntil", p.grantedUntil).put("dailyLimitMin", p.dailyLimitMin)
            .put("weekdayStart", p.weekdayStart).put("weekdayEnd", p.weekdayEnd)
            .put("weekendStart", p.weekendStart).put("weekendEnd", p.weekendEnd)

        fun appPolicyFrom(o: JSONObject) = AppPolicy(
            o.str("availability"), o.long("pausedUntil"), o.long("grantedUntil"), o.int("dailyLimitMin"),
            o.int("weekdayStart"), o.int("weekdayEnd"), o.int("weekendStart"), o.int("weekendEnd"),
        )

        fun playStoreUrl(pkg: String): String = "https://play.google.com/store/apps/details?id=$pkg"

        // JSONObject.put with a null value leaves the key out; these read an absent key as null.
        private fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)
        private fun JSONObject.long(key: String): Long? = if (isNull(key)) null else getLong(key)
        private fun JSONObject.int(key: String): Int? = if (isNull(key)) null else getInt(key)

        private fun JSONObject.strings(key: String): List<String> =
            optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
        private fun <T> JSONObject.list(key: String, f: (JSONObject) -> T): List<T> {
            val a = optJSONArray(key) ?: return emptyList()
            return (0 until a.length()).map { f(a.getJSONObject(it)) }
        }

        private fun <T> array(items: List<T>, f: (T) -> JSONObject): JSONArray =
            JSONArray().also { a -> items.forEach { a.put(f(it)) } }
    }
}
