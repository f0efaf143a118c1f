package com.fenletec.shared.net

import android.util.Base64
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Blocking client for the relay: channels, sealed blobs, reports, consents and the published
 * parent build. Call it off the main thread.
 *
 * The bearer [token] goes with every request when set; the relay tells from it which channel and
 * which side is asking. Any answer outside 2xx throws [HttpException].
 */
class SyncClient(baseUrl: String, private val token: String? = null) {

    private val base = baseUrl.trimEnd('/')

    /** A non-2xx answer from the relay. */
    class HttpException(val code: Int, message: String) : IOException(message)

    /** True when the relay answers; false on any failure. */
    fun health(): Boolean = try {
        request("GET", "/v1/health")
        true
    } catch (e: IOException) {
        false
    }

    /** Open a new channel with the creator's [publicKey]; the token returned is the creator's. */
    fun createChannel(publicKey: String, side: String = PARENT): RegisterResult {
        val o = json("POST", "/v1/channels", JSONObject().put("side", side).put("publicKey", publicKey))
        return RegisterResult(o.getString("channelId"), o.getString("pairingSecret"), o.getString("token"))
    }

    /** Join [channelId] as the other side, proving it with [pairingSecret]. */
    fun claim(channelId: String, pairingSecret: String, publicKey: String): ClaimResult {
        val o = json(
            "POST", "/v1/channels/${enc(channelId)}/claim",
            JSONObject().put("pairingSecret", pairingSecret).put("publicKey", publicKey),
        )
        return ClaimResult(o.getString("token"), o.getString("peerPublicKey"))
    }

    fun channelInfo(channelId: String): ChannelInfo {
        val o = json("GET", "/v1/channels/${enc(channelId)}")
        return ChannelInfo(o.getBoolean("paired"), o.optNull("parentPublicKey"), o.optNull("childPublicKey"))
    }

    /** Queue a sealed blob for the other side; returns its id. */
    fun sendBlob(channelId: String, ciphertext: ByteArray): Long =
        JSONObject(String(request("POST", "/v1/channels/${enc(channelId)}/blobs", ciphertext, OCTETS)))
            .getLong("id")

    /** Blobs for this side with an id above [after], oldest first. */
    fun fetchBlobs(channelId: String, after: Long): List<BlobRecord> {
        val a = json("GET", "/v1/channels/${enc(channelId)}/blobs?after=$after").getJSONArray("blobs")
        return (0 until a.length()).map {
            val b = a.getJSONObject(it)
            BlobRecord(b.getLong("id"), Base64.decode(b.getString("data"), Base64.NO_WRAP), b.getLong("createdAt"))
        }
    }

    fun updateFcmToken(fcmToken: String) {
        json("POST", "/v1/fcm-token", JSONObject().put("token", fcmToken))
    }

    /** Upload a sealed report; returns the id the relay filed it under. */
    fun postReport(sealed: ByteArray): Long =
        JSONObject(String(request("POST", "/v1/reports", sealed, OCTETS))).getLong("id")

    fun postConsent(sealed: ByteArray): Long =
        JSONObject(String(request("POST", "/v1/consents", sealed, OCTETS))).getLong("id")

    /** The published parent build, or null when none is published. */
    fun parentRelease(): AppRelease? {
        val body = request("GET", "/v1/release/parent")
        if (body.isEmpty()) return null
        val o = JSONObject(String(body))
        return AppRelease(
            o.getString("packageName"), o.getLong("versionCode"), o.getString("versionName"),
            o.getLong("size"), o.getString("sha256"),
        )
    }

    /** Stream the APK published as [name] into [out], reporting the bytes written so far. */
    fun downloadApk(name: String, out: OutputStream, onProgress: (Long) -> Unit) {
        val conn = open("GET", "/v1/release/parent/apk/${enc(name)}", null, null)
        try {
            conn.inputStream.use { input ->
                val buf = ByteArray(64 * 1024)
                var total = 0L
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    total += n
                    onProgress(total)
                }
            }
        } finally {
            conn.disconnect()
        }
    }

    private fun json(method: String, path: String, body: JSONObject? = null): JSONObject {
        val bytes = request(method, path, body?.toString()?.toByteArray(), JSON)
        return if (bytes.isEmpty()) JSONObject() else JSONObject(String(bytes))
    }

    private fun request(method: String, path: String, body: ByteArray? = null, type: String? = null): ByteArray {
        val conn = open(method, path, body, type)
        try {
            return conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
    }

    /** Sends the request and checks the status; the caller reads and disconnects. */
    private fun open(method: String, path: String, body: ByteArray?, type: String?): HttpURLConnection {
        val conn = URL(base + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", type)
            conn.setFixedLengthStreamingMode(body.size)
            conn.outputStream.use { it.write(body) }
        }
        val code = conn.responseCode
        if (code !in 200..299) {
            val detail = conn.errorStream?.use { String(it.readBytes()) }.orEmpty().take(200)
            conn.disconnect()
            throw HttpException(code, "$method $path: HTTP $code $detail".trim())
        }
        return conn
    }

    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    private fun JSONObject.optNull(key: String): String? = if (isNull(key)) null else getString(key)

    companion object {
        const val PARENT = "parent"
        const val CHILD = "child"
        private const val JSON = "application/json"
        private const val OCTETS = "application/octet-stream"
        private const val TIMEOUT_MS = 20_000
    }
}
