package com.fenletec.parent.ui

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ViewNotificationToggleBinding
import com.fenletec.parent.notify.NotificationCategory
import com.fenletec.parent.notify.NotificationPrefs
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.wire.Blob
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Advanced (remove, erase, device name) and the setup wizard, against the relay stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdvancedSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun count(childId: String): Int = Executors.newSingleThreadExecutor().submit<Int> {
        ParentDatabase.get(app).query("SELECT COUNT(*) FROM call_log WHERE childId = ?", arrayOf(childId))
            .use { it.moveToFirst(); it.getInt(0) }
    }.get()

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test fun removingArchivesUnlessItStrandsThePhoneAndErasingDeletesRowsAndPrefs() {
        val child = ChildPhone(app, relay)
        val statePrefs = ChildRegistry.byId(app, child.childId)!!.statePrefs
        child.send(Blob.CALL_LOG, Blob.CallLog(listOf(Blob.CallLog.Call("+15550003", "k3", "in", 60, 1L))).toJson())
        child.send(Blob.STATE, Blob.State(deviceName = "Tablet", isOwner = true).toJson())
        child.pull()
        val screen = Robolectric.buildActivity(AdvancedActivity::class.java).setup().get()
        val b = bindingOf(screen)

        // The main parent of a paired phone is held back.
        b.removeChildButton.performClick()
        assertEquals(app.getString(R.string.child_remove_blocked_title), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog().dismiss()
        assertFalse(ChildRegistry.byId(app, child.childId)!!.archived)

        child.send(Blob.STATE, Blob.State(deviceName = "Tablet", isOwner = false).toJson())
        child.pull()
        b.removeChildButton.performClick()
        confirm()
        assertTrue(ChildRegistry.byId(app, child.childId)!!.archived)
        assertEquals(View.VISIBLE, b.removedChildrenCard.visibility)
        val rows = b.removedChildrenList.all()
        assertTrue(rows.any { (it as? TextView)?.text?.toString() == "Tablet" })

        rows.first { (it as? TextView)?.text?.toString() == app.getString(R.string.removed_child_delete) }.performClick()
        confirm()
        waitFor { ChildRegistry.byId(app, child.childId) == null }
        assertEquals(0, count(child.childId))
        assertTrue(app.getSharedPreferences(statePrefs, 0).all.isEmpty())
        waitFor { b.removedChildrenCard.visibility == View.GONE }
    }

    @Test fun deviceNameDialogSendsSetDeviceName() {
        val child = ChildPhone(app, relay)
        val screen = Robolectric.buildActivity(AdvancedActivity::class.java).setup().get()
        bindingOf(screen).deviceNameButton.performClick()
        dialog().window!!.decorView.all().filterIsInstance<EditText>().single().setText("Tablet")
        confirm()
        assertEquals("Tablet", child.await("set_device_name").value)
    }

    @Test fun setupRunsFirstToLastAndATurnedOffCategoryPostsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertFalse(SetupActivity.isDone(app))
        val screen = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        val counter = screen.findViewById<TextView>(R.id.stepCounter)
        val next = screen.findViewById<View>(R.id.next)
        assertEquals("Step 1 of 6", counter.text)
        while (counter.text != "Step 5 of 6") next.performClick()

        val body = screen.findViewById<ViewGroup>(R.id.stepBody)
        val screening = (0 until body.childCount).map { body.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.categorySwitch) != null }
            .map { ViewNotificationToggleBinding.bind(it) }
            .single { it.categoryTitle.text == NotificationCategory.SCREENING.title(app) }
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        val childId = ParentSync.currentChildId(app)
        ParentNotifications.screeningAlert(app, 1, "bullying", "+15550001", childId = childId)
        assertEquals(1, posted.allNotifications.size)
        screening.categorySwitch.performClick()
        assertFalse(NotificationPrefs.isEnabled(app, NotificationCategory.SCREENING))
        ParentNotifications.screeningAlert(app, 2, "bullying", "+15550001", childId = childId)
        assertEquals(1, posted.allNotifications.size)

        next.performClick()
        assertEquals("Step 6 of 6", counter.text)
        next.performClick()
        assertTrue(SetupActivity.isDone(app))
        assertTrue(screen.isFinishing)
    }

    private fun bindingOf(screen: AdvancedActivity) =
        com.fenletec.parent.databinding.ActivityAdvancedBinding.bind(screen.findViewById(R.id.root))
}
