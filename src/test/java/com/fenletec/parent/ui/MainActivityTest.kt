package com.fenletec.parent.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.crypto.Identity
import com.fenletec.shared.crypto.MomsCrypto
import com.fenletec.shared.net.SyncClient
import com.fenletec.shared.wire.Blob
import com.fenletec.shared.wire.ChildPairingPayload
import com.fenletec.shared.wire.PairingPayload
import com.google.zxing.client.android.Intents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import relay.RelayServer
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The launcher against the relay stand-in; the child's phone is played with SyncClient, MomsCrypto
 * and Blob.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)
    private val child = MomsCrypto.newKeyPair()
    private val made = SyncClient(relay.url()).createChannel(child.publicKey, SyncClient.CHILD)
    private val childSide = SyncClient(relay.url(), made.parentToken)
    private val code = ChildPairingPayload(relay.url(), made.channelId, made.pairingSecret, child.publicKey)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    private fun childSends(vararg blobs: Pair<String, org.json.JSONObject>) = blobs.forEachIndexed { i, (kind, body) ->
        childSide.sendBlob(made.channelId, Blob(kind, body, i + 1L).seal(Identity.ensure(app).publicKey, child.privateKey))
    }

    private fun rows(a: Activity, list: Int, text: Int) = a.findViewById<RecyclerView>(list).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() }
    }

    private fun scan(pairing: Activity, text: String) {
        pairing.findViewById<View>(R.id.createButton).performClick()
        val asked = shadowOf(pairing).nextStartedActivityForResult
        shadowOf(pairing).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test fun theAppLockAsksFirstAndAFailedUnlockClosesTheApp() {
        SetupActivity.setDone(app, true)
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(AppLock.AUTHENTICATORS)
        }
        AppLock.relock()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "")
        waitFor { main.isFinishing }
    }

    @Test fun listsRequestsAndSendsTheApprovalToTheChild() {
        ParentSync.claimChild(app, code, null)
        childSends(
            Blob.CONTACT_REQUEST to Blob.ContactRequest("555 0101", "5550101", "call", "in", timestamp = 1_000, name = "Coach").toJson(),
            Blob.CONTACT_REQUEST to Blob.ContactRequest("555 0102", "5550102", "sms", "in", "hi", 2_000).toJson(),
            Blob.ROSTER to Blob.Roster("approved", listOf(Blob.Roster.Entry("Grandma", "555 0001", "5550001"))).toJson(),
            Blob.ROSTER to Blob.Roster("blocked", listOf(Blob.Roster.Entry("Spam", "555 0666", "5550666"))).toJson(),
        )
        SetupActivity.setDone(app, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { rows(main, R.id.list, R.id.reqNumber).size == 2 }
        assertEquals(listOf("555 0102", "Coach"), rows(main, R.id.list, R.id.reqNumber))
        assertEquals(listOf("Grandma"), rows(main, R.id.contactsList, R.id.rosterName))
        assertEquals(listOf("Spam"), rows(main, R.id.blockedList, R.id.rosterName))
        assertEquals(View.GONE, main.findViewById<View>(R.id.pairButton).visibility)

        main.findViewById<RecyclerView>(R.id.list).getChildAt(1).findViewById<View>(R.id.reqApprove).performClick()
        waitFor { rows(main, R.id.list, R.id.reqNumber) == listOf("555 0102") }
        val sent = mutableListOf<Blob.Command>()
        waitFor {
            childSide.fetchBlobs(made.channelId, 0).mapNotNullTo(sent.apply { clear() }) { r ->
                Blob.open(r.ciphertext, Identity.ensure(app).publicKey, child.privateKey)?.let { Blob.Command.from(it.body) }
            }.isNotEmpty()
        }
        assertEquals(Blob.Command("roster_op", value = "555 0101", action = "add", name = "Coach"), sent.first())
        waitFor { rows(main, R.id.contactsList, R.id.rosterName) == listOf("Coach", "Grandma") }
    }

    @Test fun firstStartShowsSetupThenEachMenuItemOpensItsScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(SetupActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        mapOf(
            R.id.action_alerts to AlertsActivity::class.java, R.id.action_app_requests to AppRequestsActivity::class.java,
            R.id.action_location to LocationActivity::class.java, R.id.action_web_history to WebHistoryActivity::class.java,
            R.id.action_call_log to CallLogActivity::class.java, R.id.action_all_apps to AllAppsActivity::class.java,
            R.id.action_advanced to AdvancedActivity::class.java, R.id.action_report_problem to ReportProblemActivity::class.java,
            R.id.action_about to AboutActivity::class.java,
        ).forEach { (id, screen) ->
            assertTrue(shadowOf(main).clickMenuItem(id))
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component?.className)
        }
        // Adding a child: offer, preparation, then the scanner screen for a new profile.
        shadowOf(main).clickMenuItem(R.id.action_add_child)
        repeat(2) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val pair = shadowOf(main).nextStartedActivity
        assertEquals(PairingActivity::class.java.name, pair.component?.className)
        assertTrue(pair.hasExtra(PairingActivity.EXTRA_CHILD_ID))
        shadowOf(main).clickMenuItem(R.id.action_sharing)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.consentConfirm) != null)
        shadowOf(main).clickMenuItem(R.id.action_check_update)
        waitFor { ShadowDialog.getLatestDialog().isShowing && dialogText().startsWith("Not paired") }
    }

    @Test fun pairingClaimsAScannedChildCodeButNotAParentCode() {
        SetupActivity.setDone(app, true)
        val mainCtl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainCtl.get()
        main.findViewById<View>(R.id.pairButton).performClick()
        val pairing = Robolectric.buildActivity(PairingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        scan(pairing, PairingPayload(relay.url(), made.channelId, made.pairingSecret, Identity.ensure(app).publicKey).encode())
        assertTrue(dialogText().startsWith("That is a code from this app."))
        ShadowDialog.getLatestDialog().dismiss()
        assertFalse(childSide.channelInfo(made.channelId).paired)

        scan(pairing, code.encode())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { pairing.isFinishing }
        assertTrue(childSide.channelInfo(made.channelId).paired)
        mainCtl.pause().resume()
        assertEquals(View.GONE, main.findViewById<View>(R.id.pairButton).visibility)
        waitFor { main.findViewById<TextView>(R.id.status).text.toString() == "Connected" }
        assertEquals("Child 1", main.supportActionBar?.title)
    }

    @Test fun aFailedClaimIsToldOnTheTurnedScreenAndNotOnALeftOne() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = shadowOf(Looper.getMainLooper())
        // The claim's connection is taken and never answered; closing the socket fails the claim.
        fun stalledClaim(): Pair<ActivityController<PairingActivity>, ServerSocket> {
            val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
            val ctl = Robolectric.buildActivity(PairingActivity::class.java).setup()
            scan(ctl.get(), ChildPairingPayload("http://127.0.0.1:${silent.localPort}", made.channelId, made.pairingSecret, child.publicKey).encode())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            main.idle()
            return ctl to silent
        }

        val (turned, silent) = stalledClaim()
        turned.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        silent.close()
        waitFor { turned.get().findViewById<TextView>(R.id.status).text.toString() == "Pairing failed." }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val (left, silentToo) = stalledClaim()
        val confirm = ShadowDialog.getLatestDialog()
        left.pause().stop().destroy()
        main.idle()
        silentToo.close()
        val end = System.currentTimeMillis() + 10_000
        while (main.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        main.idle()
        assertSame(confirm, ShadowDialog.getLatestDialog())
    }
}
