package com.fenletec.parent.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.crypto.Identity
import com.fenletec.shared.crypto.MomsCrypto
import com.fenletec.shared.net.SyncClient
import com.fenletec.shared.wire.Blob
import com.fenletec.shared.wire.ChildPairingPayload
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper
import relay.RelayServer

/** The child's phone for screen tests: paired with the app through the relay stand-in. */
class ChildPhone(private val app: Context, relay: RelayServer) {
    private val keys = MomsCrypto.newKeyPair()
    private val made = SyncClient(relay.url()).createChannel(keys.publicKey, SyncClient.CHILD)
    private val client = SyncClient(relay.url(), made.parentToken)
    private var seq = 0L
    private var cursor = 0L

    /** The app scans this phone's code; returns the child id it gave the phone. */
    val childId: String = run {
        ParentSync.claimChild(app, ChildPairingPayload(relay.url(), made.channelId, made.pairingSecret, keys.publicKey), null)
        ParentSync.currentChildId(app)
    }

    fun send(kind: String, body: JSONObject) {
        client.sendBlob(made.channelId, Blob(kind, body, ++seq).seal(Identity.ensure(app).publicKey, keys.privateKey))
    }

    /** Commands the app sent since the last call, opened as the child opens them. */
    fun commands(): List<Blob.Command> = client.fetchBlobs(made.channelId, cursor).map {
        cursor = it.id
        Blob.Command.from(Blob.open(it.ciphertext, Identity.ensure(app).publicKey, keys.privateKey)!!.body)
    }

    /** Waits for the next command of [type]. */
    fun await(type: String): Blob.Command {
        var got: Blob.Command? = null
        waitFor { got = got ?: commands().firstOrNull { it.type == type }; got != null }
        return got!!
    }

    fun pull() {
        var done = false
        ParentSync.pullAsync(app) { done = true }
        waitFor { done }
    }
}

/** Runs the main looper until [done], for at most 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
}

/** The list laid out, so its rows exist as views. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return (0 until childCount).map { getChildAt(it) }
}
