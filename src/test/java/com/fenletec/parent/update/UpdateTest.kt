package com.fenletec.parent.update

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenletec.parent.R
import com.fenletec.parent.ui.AdvancedActivity
import com.fenletec.parent.ui.ChildPhone
import com.fenletec.parent.ui.waitFor
import java.io.File
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import relay.RelayServer

/** The update button against a release the relay stand-in publishes. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)
    private val apk = ByteArray(4096) { it.toByte() }

    @After fun stop() = relay.stop()

    private fun message(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private val screen by lazy {
        ChildPhone(app, relay)
        Robolectric.buildActivity(AdvancedActivity::class.java).setup().get()
    }

    /** Clicks the update button and waits for the dialog that follows the check. */
    private fun check(): String {
        screen.findViewById<TextView>(R.id.updateButton).performClick()
        waitFor { message()?.startsWith("Current version") == false }
        return message()!!
    }

    private fun downloadAndWait(): String {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        waitFor { message()?.endsWith("%") == false }
        return message()!!
    }

    @Test fun aNewerReleaseIsOfferedDownloadedAndRefusedOnAWrongChecksumOrPackage() {
        val newer = UpdateManager.currentVersionCode(app) + 1
        relay.publishRelease("parent-app", app.packageName, newer, "9.9", apk, "00".repeat(32))
        assertTrue(check().startsWith("Version 9.9 (build $newer)"))
        assertEquals("Download is corrupt — checksum doesn't match what the server advertised.", downloadAndWait())
        assertTrue(File(app.cacheDir, "updates").list()!!.isEmpty())

        // The right checksum on a file that is no package of ours is refused by the package check.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        relay.publishRelease("parent-app", app.packageName, newer, "9.9", apk, sha)
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        assertTrue(check().startsWith("Version 9.9"))
        assertEquals("Downloaded file isn't a readable Android package.", downloadAndWait())
    }

    @Test fun theSameVersionIsNotOffered() {
        relay.publishRelease("parent-app", app.packageName, UpdateManager.currentVersionCode(app), "0.1", apk, null)
        assertTrue(check().startsWith("Version ${UpdateManager.currentVersionName(app)}"))
        assertEquals("You're up to date", (ShadowDialog.getLatestDialog() as AlertDialog)
            .findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }

    @Test fun aVerifiedApkGoesToTheInstallerThroughTheFileProvider() {
        val file = File(File(app.cacheDir, "updates").apply { mkdirs() }, "parentapp-2.apk").apply { writeBytes(apk) }
        UpdateManager.launchInstaller(app, file)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("content://${app.packageName}.updates/updates/parentapp-2.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
    }
}
