package com.fenletec.parent.ui

import android.view.View
import android.widget.TextView
import com.fenletec.parent.ParentApp
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ActivityReportProblemBinding
import com.fenletec.parent.report.ConsentLog
import com.fenletec.parent.report.ParentReporter
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.shared.crypto.MomsCrypto
import com.fenletec.shared.report.CrashCatcher
import com.fenletec.shared.report.Feedback
import com.fenletec.shared.wire.Blob
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import relay.RelayServer

/** Report a problem, crash reports on the next start, and About, against the relay stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)
    private val header = "aegis-report/1 key=1\n".toByteArray(Charsets.US_ASCII)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    private fun filedHeader(report: ByteArray) = report.copyOf(header.size)

    @Test fun aDescribedReportWithTheChildsDiagnosticsIsSealedAndStoredOnceAnEmptyOneIsRefused() {
        val child = ChildPhone(app, relay)
        val screen = Robolectric.buildActivity(ReportProblemActivity::class.java).setup().get()
        val b = ActivityReportProblemBinding.bind(screen.findViewById(R.id.root))
        child.await("collect_diagnostics")
        child.send(Blob.DIAGNOSTICS, Blob.Diagnostics(mapOf("battery" to "80%"), listOf("started")).toJson())
        val arrived = app.getString(R.string.report_child_arrived)
        waitFor { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); b.childStatus.text.toString() == arrived }

        b.send.performClick()
        assertEquals(app.getString(R.string.report_empty), b.status.text.toString())
        // What the screen seals, sealed here to a key pair of the test's own and opened.
        val keys = MomsCrypto.newKeyPair()
        val sealed = ParentReporter.compose(app, "The map stays blank").sealed(keys.publicKey)
        val json = JSONObject(String(MomsCrypto.openAnonymous(sealed.copyOfRange(header.size, sealed.size), keys.publicKey, keys.privateKey)!!))
        assertEquals("user", json.getString("kind"))
        assertTrue(json.has("description"))
        assertEquals("battery", json.getJSONArray("childFacts").getJSONObject(0).getString("k"))

        b.description.setText("The map stays blank")
        b.send.performClick()
        waitFor { b.sentPanel.visibility == View.VISIBLE }
        val filed = relay.reports().single()
        assertArrayEquals(header, filedHeader(filed))
        assertFalse(String(filed, Charsets.ISO_8859_1).contains("\"kind\":\"user\""))
    }

    @Test fun withTheFirstChildRemovedAReportAndASharingChoiceGoThroughTheSecond() {
        ChildRegistry.archive(app, ChildPhone(app, relay).childId)
        ChildPhone(app, relay)
        ParentReporter.send(app, ParentReporter.compose(app, "Still paired"))
        assertArrayEquals(header, filedHeader(relay.reports().single()))
        assertEquals("yes", ParentReporter.crashFacts(app)["paired"])
        ConsentLog.record(app, Feedback.Consent.DECLINED, "terms")
        waitFor { ConsentLog.undeliveredCount(app) == 0 }
    }

    @Test fun aThrownCrashLeavesAFileThatTheNextStartFilesAndDeletes() {
        ChildPhone(app, relay)
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val kept = CrashCatcher.pending(app).single()
        (app as ParentApp).onCreate()
        waitFor { !kept.exists() }
        assertArrayEquals(header, filedHeader(relay.reports().single()))
    }

    @Test fun aboutListsThePairedChildsNameAndVersionsAndTheNotices() {
        val child = ChildPhone(app, relay)
        child.send(Blob.STATE, Blob.State(deviceName = "Tablet", versionName = "3.1", versionCode = 31).toJson())
        child.pull()
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val details = screen.findViewById<TextView>(R.id.appDetails).text.toString()
        assertTrue(details, "Tablet" in details && "3.1 (build 31)" in details && "0.1-M3" in details)
        assertTrue(screen.findViewById<TextView>(R.id.noticeText).text.contains("Apache License"))
    }
}
