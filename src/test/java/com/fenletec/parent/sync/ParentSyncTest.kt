package com.fenletec.parent.sync

import android.Manifest
import android.app.NotificationManager
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.notify.NotificationCategory
import com.fenletec.parent.notify.NotificationPrefs
import com.fenletec.parent.report.ChildSnapshotStore
import com.fenletec.parent.ui.waitFor
import com.fenletec.shared.crypto.Identity
import com.fenletec.shared.crypto.MomsCrypto
import com.fenletec.shared.net.SyncClient
import com.fenletec.shared.wire.Blob
import com.fenletec.shared.wire.ChildPairingPayload
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import relay.RelayServer

/** Pairing, pull and commands against the relay stand-in; the child's phone is played here. */
@RunWith(RobolectricTestRunner::class)
class ParentSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)
    private val child = MomsCrypto.newKeyPair()
    private val made = SyncClient(relay.url()).createChannel(child.publicKey, SyncClient.CHILD)
    private val childSide = SyncClient(relay.url(), made.parentToken)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    private fun pair(): String {
        ParentSync.claimChild(app, ChildPairingPayload(relay.url(), made.channelId, made.pairingSecret, child.publicKey), null)
        return ParentSync.currentChildId(app)
    }

    private fun send(kind: String, body: JSONObject, seq: Long) =
        childSide.sendBlob(made.channelId, Blob(kind, body, seq).seal(Identity.ensure(app).publicKey, child.privateKey))

    private fun pull() {
        var done = false
        ParentSync.pullAsync(app) { done = true }
        waitFor { done }
    }

    private fun count(table: String): Int = Executors.newSingleThreadExecutor().submit<Int> {
        ParentDatabase.get(app).query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }
    }.get()

    @Test fun onePullStoresEveryKindNotifiesAndDropsAReplay() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationPrefs.setEnabled(app, NotificationCategory.PLACES, false)
        val childId = pair()
        val now = System.currentTimeMillis()
        val kinds = listOf(
            Blob.ALERT to Blob.Alert("bullying", 0.9f, "t1", "+15550001", now).toJson(),
            Blob.CONTACT_REQUEST to Blob.ContactRequest("+15550002", "k2", "sms", "in", timestamp = now).toJson(),
            Blob.ROSTER to Blob.Roster("approved", listOf(Blob.Roster.Entry("Gran", "+15550003", "k3"))).toJson(),
            Blob.CALL_LOG to Blob.CallLog(listOf(Blob.CallLog.Call("+15550003", "k3", "in", 60, now))).toJson(),
            Blob.LOCATION to Blob.Location(1.0, 2.0, 5f, now, "ok", now).toJson(),
            Blob.APP_REQUESTS to Blob.AppRequests(listOf(Blob.AppRequests.Request("a.b", "Game", "1", null, now, now))).toJson(),
            Blob.INVENTORY to Blob.Inventory(listOf(Blob.Inventory.App("a.c", "Maps", null, false, true, "active", now))).toJson(),
            Blob.WEB_HISTORY to Blob.WebHistory(listOf(Blob.WebHistory.Bucket(1, "example.org", 3, 0, now))).toJson(),
            Blob.DIAGNOSTICS to Blob.Diagnostics(mapOf("battery" to "80%"), listOf("started")).toJson(),
            Blob.STATE to Blob.State(deviceName = "Tablet", versionCode = 7).toJson(),
            Blob.FENCE_CROSSING to Blob.FenceCrossing("f1", "School", true, now).toJson(),
        )
        kinds.forEachIndexed { i, (kind, body) -> send(kind, body, i + 1L) }
        // A replay of sequence 2 with another number must be dropped.
        send(Blob.CONTACT_REQUEST, Blob.ContactRequest("+15559999", "k9", "sms", "in", timestamp = now).toJson(), 2)
        pull()

        val tables = listOf("alerts", "requests", "roster", "call_log", "locations", "app_requests", "app_inventory", "web_history")
        assertEquals(tables.map { 1 }, tables.map(::count))
        assertEquals("Tablet", ParentSync.childAppInfo(app, childId).deviceName)
        assertEquals(7L, ParentSync.childAppInfo(app).versionCode)
        assertEquals(mapOf("battery" to "80%"), ChildSnapshotStore.latest(app)!!.facts)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("pp_requests", "pp_screening"), posted.map { it.channelId }.sorted())
        assertTrue(posted.any { shadowOf(it).contentText == "Text from +15550002" })
        assertTrue(SyncHealth.status(app, paired = true) is SyncHealth.Status.Healthy)
        assertTrue(SyncHealth.lastChildSeenAt(app) > 0)
    }

    @Test fun commandReachesTheChildAndAnUnreachableRelayIsRecorded() {
        pair()
        val command = Blob.Command("set_device_name", value = "Tab")
        var sent: Result<Unit>? = null
        ParentSync.commandAsync(app, command) { sent = it }
        waitFor { sent != null }
        assertTrue(sent!!.isSuccess)
        val got = Blob.open(childSide.fetchBlobs(made.channelId, 0).single().ciphertext, Identity.ensure(app).publicKey, child.privateKey)!!
        assertEquals(1L, got.seq)
        assertEquals(command, Blob.Command.from(got.body))

        relay.stop()
        pull()
        assertTrue(SyncHealth.status(app, paired = true) is SyncHealth.Status.ServerUnreachable)
    }
}
