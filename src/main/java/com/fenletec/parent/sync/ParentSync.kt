package com.fenletec.parent.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenletec.parent.data.ParentAlert
import com.fenletec.parent.data.ParentAppEntry
import com.fenletec.parent.data.ParentAppRequest
import com.fenletec.parent.data.ParentCallLog
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.data.ParentLocation
import com.fenletec.parent.data.ParentRequest
import com.fenletec.parent.data.ParentRosterEntry
import com.fenletec.parent.data.ParentWebHistory
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.report.ChildSnapshotStore
import com.fenletec.parent.report.ConsentLog
import com.fenletec.parent.report.ParentReporter
import com.fenletec.shared.crypto.Identity
import com.fenletec.shared.net.ChannelStore
import com.fenletec.shared.net.FcmRegistrar
import com.fenletec.shared.net.SyncClient
import com.fenletec.shared.report.CrashUploader
import com.fenletec.shared.report.Report
import com.fenletec.shared.wire.Blob
import com.fenletec.shared.wire.ChildPairingPayload
import com.fenletec.shared.wire.PairingPayload
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

/**
 * The parent's sync engine: pairs with a child's channel, pulls the child's sealed blobs into
 * Room, prefs and notifications, and sends commands back. Pulls and commands run one at a time on
 * one background thread; callbacks come back on the main thread.
 */
object ParentSync {

    private const val TAG = "PPSync"
    /** The child's last reported [Blob.State], as JSON text in the child's state prefs. */
    private const val KEY_STATE = "child_state"
    /** Web history older than this is pruned on each pull. */
    private const val WEB_HISTORY_KEEP_MS = 30L * 86_400_000L

    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun currentChildId(context: Context): String = ChildRegistry.selectedChildId(context)

    /** The selected child's channel; the first slot when no record matches. */
    fun channel(context: Context): ChannelStore = storeFor(context, currentChildId(context))

    /** What the child's phone last reported about itself; all defaults before its first report. */
    fun childAppInfo(context: Context, childId: String = currentChildId(context)): Blob.State =
        statePrefs(context, childId).getString(KEY_STATE, null)
            ?.let { runCatching { Blob.State.from(JSONObject(it)) }.getOrNull() }
            ?: Blob.State()

    /** Pull every live child; [onDone] runs on the main thread whether the pull worked or not. */
    fun pullAsync(context: Context, onDone: () -> Unit = {}) {
        val app = context.applicationContext
        io.execute {
            try {
                pull(app)
            } catch (t: Throwable) {
                Log.w(TAG, "pull failed", t)
                SyncHealth.recordServerFailure(app, t.message ?: t.javaClass.simpleName)
            } finally {
                main.post(onDone)
            }
        }
    }

    /** Seal [command] for [childId]'s phone and queue it on the relay; [onSent] on the main thread. */
    fun commandAsync(
        context: Context,
        command: Blob.Command,
        childId: String = currentChildId(context),
        onSent: (Result<Unit>) -> Unit = {},
    ) {
        val app = context.applicationContext
        io.execute {
            val result = runCatching { send(app, storeFor(app, childId), command) }
            result.onFailure { Log.w(TAG, "command ${command.type} not sent", it) }
            main.post { onSent(result) }
        }
    }

    /**
     * Claim the channel a child's QR code names, store it in [targetChildId]'s slot (a new slot
     * when null) and select that child. Blocking; throws on failure.
     */
    fun claimChild(context: Context, claim: ChildPairingPayload, targetChildId: String?) {
        val app = context.applicationContext
        // Checked before claiming: a claim can't be made twice.
        if (targetChildId != null) {
            requireNotNull(ChildRegistry.byId(app, targetChildId)) { "unknown child $targetChildId" }
        }
        val me = Identity.ensure(app)
        val result = SyncClient(claim.baseUrl).claim(claim.channelId, claim.pairingSecret, me.publicKey)
        val profile = if (targetChildId != null) {
            check(ChildRegistry.rePair(app, targetChildId, claim.channelId)) { "child registry unreadable" }
            ChildRegistry.byId(app, targetChildId)!!
        } else {
            ChildRegistry.add(app, claim.channelId)
        }
        ChildRegistry.store(app, profile)
            .save(claim.baseUrl, claim.channelId, result.parentToken, claim.childPublicKey)
        ChildRegistry.select(app, profile.childId)
    }

    /** Open a fresh channel for a child to scan (the parent-led door). Blocking. */
    fun createChannel(context: Context, baseUrl: String): PairingPayload {
        val me = Identity.ensure(context)
        val made = SyncClient(baseUrl).createChannel(me.publicKey)
        channel(context).save(baseUrl, made.channelId, made.parentToken, null)
        return PairingPayload(baseUrl, made.channelId, made.pairingSecret, me.publicKey)
    }

    /** True once a child joined the channel [createChannel] opened; stores its key. Blocking. */
    fun awaitChild(context: Context): Boolean {
        val ch = channel(context)
        val channelId = ch.channelId ?: return false
        val info = ch.client()?.channelInfo(channelId) ?: return false
        val childKey = info.childPublicKey
        if (!info.paired || childKey == null) return false
        ch.peerPublicKey = childKey
        ChildRegistry.byId(context, currentChildId(context))
            ?.let { ChildRegistry.rePair(context, it.childId, channelId) }
        return true
    }

    // --- internals ----------------------------------------------------------

    private fun storeFor(context: Context, childId: String): ChannelStore =
        ChildRegistry.byId(context, childId)?.let { ChildRegistry.store(context, it) }
            ?: ChannelStore(context, ChildRegistry.CHANNEL_PREFS)

    private fun statePrefs(context: Context, childId: String) = context.applicationContext
        .getSharedPreferences(
            ChildRegistry.byId(context, childId)?.statePrefs ?: ChildRegistry.STATE_PREFS,
            Context.MODE_PRIVATE,
        )

    private fun send(context: Context, ch: ChannelStore, command: Blob.Command) {
        check(ch.isPaired) { "not paired" }
        val me = Identity.ensure(context)
        val blob = Blob(Blob.COMMAND, command.toJson(), ch.nextOutboundSeq())
        ch.client()!!.sendBlob(ch.channelId!!, blob.seal(ch.peerPublicKey!!, me.privateKey))
    }

    private fun pull(context: Context) {
        var reached = 0
        var error: Throwable? = null
        for (profile in ChildRegistry.profiles(context)) {
            val ch = ChildRegistry.store(context, profile)
            if (!ch.isPaired) continue
            reached++
            runCatching { pullChild(context, profile.childId, ch) }.onFailure {
                Log.w(TAG, "pull for child ${profile.childId.take(8)}… failed", it)
                error = error ?: it
            }
        }
        ParentNotifications.refresh(context)
        if (reached > 0) {
            error?.let { SyncHealth.recordServerFailure(context, it.message ?: it.javaClass.simpleName) }
                ?: SyncHealth.recordServerOk(context)
        }
        ConsentLog.deliverPending(context)
        CrashUploader.uploadPending(
            context, Report.Side.PARENT, ChildRegistry.anyStore(context)?.client(),
            ParentReporter.crashFacts(context),
        )
    }

    private fun pullChild(context: Context, childId: String, ch: ChannelStore) {
        val me = Identity.ensure(context)
        val client = ch.client()!!
        for (record in client.fetchBlobs(ch.channelId!!, ch.cursor)) {
            val blob = Blob.open(record.ciphertext, ch.peerPublicKey!!, me.privateKey)
            when {
                blob == null -> Log.w(TAG, "blob ${record.id} does not open; skipped")
                blob.seq <= ch.inboundSeq -> Log.w(TAG, "replayed blob seq ${blob.seq} dropped")
                else -> {
                    try {
                        dispatch(context, childId, blob)
                    } catch (e: JSONException) {
                        Log.w(TAG, "malformed ${blob.kind} blob skipped", e)
                    }
                    ch.inboundSeq = blob.seq
                }
            }
            ch.cursor = record.id
        }
        // Queued roster ops go out again until the child acks them.
        for (op in ParentDatabase.get(context).rosterDao().ops(childId)) {
            send(context, ch, Blob.Command("roster_op", value = op.number, action = op.op, name = op.name))
        }
        FcmRegistrar.ensureRegistered(context, ch)
    }

    private fun dispatch(context: Context, childId: String, blob: Blob) {
        val db = ParentDatabase.get(context)
        val body = blob.body
        when (blob.kind) {
            Blob.ALERT -> {
                val a = Blob.Alert.from(body)
                val id = db.alertDao().insert(
                    ParentAlert(
                        childId = childId, category = a.category, score = a.score,
                        threadKey = a.threadKey, number = a.number, timestamp = a.timestamp,
                        messagesJson = a.messagesJson, severity = a.severity, critical = a.critical,
                        categoriesJson = a.categoriesJson, direction = a.direction,
                        policyVersion = a.policyVersion, modelVersion = a.modelVersion,
                        sensitivity = a.sensitivity,
                    ),
                )
                ParentNotifications.screeningAlert(
                    context, id, a.category, a.number, a.severity, a.critical, a.detectedAt, childId,
                )
            }
            Blob.CONTACT_REQUEST -> {
                val r = Blob.ContactRequest.from(body)
                db.requestDao().insert(
                    ParentRequest(
                        childId = childId, number = r.number, phoneKey = r.phoneKey, via = r.via,
                        direction = r.direction, sampleText = r.sampleText, timestamp = r.timestamp,
                        name = r.name,
                    ),
                )
            }
            Blob.ROSTER -> {
                val r = Blob.Roster.from(body)
                db.rosterDao().replaceKind(childId, r.kind, r.entries.map {
                    ParentRosterEntry(childId = childId, name = it.name, number = it.number, phoneKey = it.phoneKey, kind = r.kind)
                })
            }
            Blob.ROSTER_ACK -> Blob.RosterAck.from(body).phoneKeys.forEach { db.rosterDao().clearOp(childId, it) }
            Blob.CALL_LOG -> db.callLogDao().insertAll(Blob.CallLog.from(body).calls.map {
                ParentCallLog(childId = childId, number = it.number, phoneKey = it.phoneKey, type = it.type, durationSec = it.durationSec, timestamp = it.timestamp)
            })
            Blob.LOCATION -> {
                val l = Blob.Location.from(body)
                db.locationDao().insert(
                    ParentLocation(
                        childId = childId, latitude = l.latitude, longitude = l.longitude,
                        accuracyMeters = l.accuracyMeters, fixedAt = l.fixedAt, status = l.status,
                        timestamp = l.timestamp,
                    ),
                )
                db.locationDao().trim(childId, ParentDatabase.LOCATION_KEEP)
            }
            Blob.APP_REQUESTS -> db.appRequestDao().insertAll(Blob.AppRequests.from(body).requests.map {
                ParentAppRequest(
                    childId = childId, packageName = it.packageName, label = it.label, versionName = it.versionName,
                    iconPng = it.iconPng, installedAt = it.installedAt, timestamp = it.timestamp,
                )
            })
            Blob.INVENTORY -> db.appEntryDao().replaceFor(childId, Blob.Inventory.from(body).apps.map {
                ParentAppEntry(
                    childId, it.packageName, it.label, it.iconPng, it.system, it.childInstalled, it.state,
                    it.updatedAt, it.policy?.let { p -> Blob.appPolicyJson(p).toString() }, it.stopReason,
                    it.usedTodayMin, it.canMeasureUsage,
                )
            })
            Blob.WEB_HISTORY -> {
                db.webHistoryDao().insertAll(Blob.WebHistory.from(body).buckets.map {
                    ParentWebHistory(childId = childId, seq = it.seq, site = it.site, count = it.count, blockedCount = it.blockedCount, lastSeen = it.lastSeen)
                })
                db.webHistoryDao().pruneOlderThan(childId, System.currentTimeMillis() - WEB_HISTORY_KEEP_MS)
            }
            Blob.DIAGNOSTICS -> ChildSnapshotStore.save(context, Blob.Diagnostics.from(body))
            Blob.STATE -> {
                val state = Blob.State.from(body)
                statePrefs(context, childId).edit().putString(KEY_STATE, state.toJson().toString()).apply()
                SyncHealth.recordChildSeen(context, blob.sentAt)
            }
            Blob.FENCE_CROSSING -> {
                val f = Blob.FenceCrossing.from(body)
                ParentNotifications.placeCrossing(context, childId, f.fenceId, f.fenceName, f.entered)
            }
            Blob.PIN_LOCKOUT -> {
                val p = Blob.PinLockout.from(body)
                ParentNotifications.pinLockout(context, childId, p.failedAttempts, p.lockoutMs)
            }
            else -> Log.w(TAG, "unknown blob kind ${blob.kind} ignored")
        }
    }
}
