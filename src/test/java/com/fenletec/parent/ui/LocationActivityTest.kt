package com.fenletec.parent.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.shared.wire.Blob
import com.mapbox.maps.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import relay.RelayServer

@RunWith(RobolectricTestRunner::class)
class LocationActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    @Test fun latestFixPlacesToggleAndAddThroughTheMoveBar() {
        val child = ChildPhone(app, relay)
        val now = System.currentTimeMillis()
        val school = Blob.State.Fence("f1", "School", 51.50, -0.12, 150f, true)
        val home = Blob.State.Fence("f2", "Home", 51.52, -0.10, 1200f, true)
        child.send(Blob.LOCATION, Blob.Location(51.40, -0.20, 30f, now - 3 * 3_600_000, "ok", now - 3 * 3_600_000).toJson())
        child.send(Blob.LOCATION, Blob.Location(51.51, -0.11, 12f, now - 5 * 60_000, "ok", now - 5 * 60_000).toJson())
        child.send(Blob.STATE, Blob.State(fences = listOf(school, home)).toJson())
        child.pull()

        val open = Intent(app, LocationActivity::class.java).putExtra(ParentNotifications.EXTRA_CHILD_ID, child.childId)
        val screen = Robolectric.buildActivity(LocationActivity::class.java, open).setup().get()
        val status = screen.findViewById<TextView>(R.id.locationStatus)
        waitFor { status.text.startsWith("Seen") }
        assertEquals(app.getString(R.string.location_fix, "5 mins ago", Measure.describe(12f)), status.text.toString())

        val rows = screen.findViewById<RecyclerView>(R.id.fencesList).rows()
        assertEquals(listOf("School", "Home"), rows.map { it.findViewById<TextView>(R.id.fenceName).text.toString() })
        assertEquals(
            listOf(school, home).map { app.getString(R.string.fences_detail_on, Measure.describe(it.radiusMeters)) },
            rows.map { it.findViewById<TextView>(R.id.fenceDetail).text.toString() },
        )
        assertEquals(View.GONE, screen.findViewById<View>(R.id.fencesEmpty).visibility)

        // Alerts off for School: the place goes back to the phone with alerts off.
        rows[0].findViewById<CompoundButton>(R.id.fenceSwitch).isChecked = false
        assertEquals(school.copy(alertsOn = false), child.await("set_fence").fence)

        // A new place: the move bar, the map moved to the spot, then its name and radius.
        screen.findViewById<View>(R.id.addFenceButton).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.moveBar).visibility)
        (screen.findViewById<ViewGroup>(R.id.mapSlot).getChildAt(0) as MapView).setCamera(51.55, -0.05)
        screen.findViewById<View>(R.id.moveConfirm).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.moveBar).visibility)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val fields = dialog.window!!.decorView.let { root -> editTexts(root) }
        fields[0].setText("Park")
        fields[1].setText("500")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val added = child.await("set_fence").fence!!
        assertEquals(listOf("Park", 51.55, -0.05, Measure.toMetres(500.0), true),
            listOf(added.name, added.latitude, added.longitude, added.radiusMeters, added.alertsOn))
    }

    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
