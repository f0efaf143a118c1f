package com.fenletec.shared.net

import android.app.Application
import com.fenletec.shared.crypto.Identity
import com.fenletec.shared.crypto.MomsCrypto
import com.fenletec.shared.wire.Blob
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import relay.RelayServer

/**
 * The parent's SyncClient against the relay stand-in on 127.0.0.1. The child's phone is played
 * with the same SyncClient, MomsCrypto and Blob code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncClientTest {
    private val relay = RelayServer.start(0)
    private val url = relay.url()
    private val child = MomsCrypto.newKeyPair()

    @After fun stop() = relay.stop()

    /** The child opens a channel; the parent claims it and stores it as the app does. */
    private fun pair(): Pair<RegisterResult, ChannelStore> {
        val made = SyncClient(url).createChannel(child.publicKey, SyncClient.CHILD)
        val me = Identity.ensure(RuntimeEnvironment.getApplication())
        val claim = SyncClient(url).claim(made.channelId, made.pairingSecret, me.publicKey)
        assertEquals(child.publicKey, claim.childPublicKey)
        val ch = ChannelStore(RuntimeEnvironment.getApplication())
        ch.save(url, made.channelId, claim.parentToken, claim.childPublicKey)
        return made to ch
    }

    @Test fun pairedSidesExchangeSealedBlobsInOrder() {
        val (made, ch) = pair()
        val me = Identity.ensure(RuntimeEnvironment.getApplication())
        val childSide = SyncClient(url, made.parentToken)
        val parentSide = ch.client()!!
        assertEquals(ChannelInfo(true, me.publicKey, child.publicKey), parentSide.channelInfo(made.channelId))

        val state = Blob.State(deviceName = "Tablet", fences = listOf(Blob.State.Fence("f1", "School", 1.5, 2.5, 150f, true)))
        val diagnostics = Blob.Diagnostics(linkedMapOf("b" to "2", "a" to "1"), listOf("line"))
        childSide.sendBlob(made.channelId, Blob(Blob.STATE, state.toJson(), 1).seal(me.publicKey, child.privateKey))
        childSide.sendBlob(made.channelId, Blob(Blob.DIAGNOSTICS, diagnostics.toJson(), 2).seal(me.publicKey, child.privateKey))

        val got = parentSide.fetchBlobs(made.channelId, ch.cursor)
        val opened = got.map { Blob.open(it.ciphertext, ch.peerPublicKey!!, me.privateKey)!! }
        assertEquals(listOf(1L, 2L), opened.map { it.seq })
        assertEquals(state, Blob.State.from(opened[0].body))
        assertEquals(diagnostics, Blob.Diagnostics.from(opened[1].body))
        ch.cursor = got.last().id
        assertEquals(emptyList<BlobRecord>(), parentSide.fetchBlobs(made.channelId, ch.cursor))

        val command = Blob.Command("set_app_policy", packageName = "a.b", policy = Blob.AppPolicy("paused", pausedUntil = 9L))
        parentSide.sendBlob(made.channelId, Blob(Blob.COMMAND, command.toJson(), ch.nextOutboundSeq()).seal(child.publicKey, me.privateKey))
        val toChild = childSide.fetchBlobs(made.channelId, 0).single()
        val blob = Blob.open(toChild.ciphertext, me.publicKey, child.privateKey)!!
        assertEquals(1L, blob.seq)
        assertEquals(command, Blob.Command.from(blob.body))
    }

    @Test fun wrongTokenSecondClaimAndTamperedBlobAreRefused() {
        val (made, ch) = pair()
        val me = Identity.ensure(RuntimeEnvironment.getApplication())
        val wrong = assertThrows(SyncClient.HttpException::class.java) {
            SyncClient(url, "not-a-token").fetchBlobs(made.channelId, 0)
        }
        assertEquals(401, wrong.code)
        val again = assertThrows(SyncClient.HttpException::class.java) {
            SyncClient(url).claim(made.channelId, made.pairingSecret, MomsCrypto.newKeyPair().publicKey)
        }
        assertEquals(409, again.code)

        val sealed = Blob(Blob.PIN_LOCKOUT, Blob.PinLockout(5, 60_000).toJson(), 1).seal(me.publicKey, child.privateKey)
        sealed[sealed.size - 1] = (sealed.last() + 1).toByte()
        SyncClient(url, made.parentToken).sendBlob(made.channelId, sealed)
        val got = ch.client()!!.fetchBlobs(made.channelId, 0).single()
        assertNull(Blob.open(got.ciphertext, child.publicKey, me.privateKey))
    }

    @Test fun parentReleaseAndApkDownload() {
        val (_, ch) = pair()
        val client = ch.client()!!
        assertNull(client.parentRelease())
        val apk = ByteArray(200_000) { (it * 31).toByte() }
        relay.publishRelease("parent-app", "com.fenletec.parent", 42, "4.2", apk, "ab12")
        assertEquals(AppRelease("com.fenletec.parent", 42, "4.2", apk.size.toLong(), "ab12"), client.parentRelease())
        val out = ByteArrayOutputStream()
        var progress = 0L
        client.downloadApk("parent-app", out) { progress = it }
        assertArrayEquals(apk, out.toByteArray())
        assertEquals(apk.size.toLong(), progress)
    }
}
