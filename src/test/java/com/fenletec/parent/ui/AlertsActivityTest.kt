package com.fenletec.parent.ui

import android.content.Intent
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.report.ConsentLog
import com.fenletec.parent.report.FeedbackConsent
import com.fenletec.shared.report.Feedback
import com.fenletec.shared.wire.Blob
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import relay.RelayServer

@RunWith(RobolectricTestRunner::class)
class AlertsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    @Test fun pulledAlertsShowJudgeGetSeenAndSharingIsLogged() {
        val child = ChildPhone(app, relay)
        val now = System.currentTimeMillis()
        child.send(Blob.ALERT, Blob.Alert("bullying_harassment", 0.9f, "t1", "+15550001", now - 60_000, """["you are weird","nobody likes you"]""", severity = 2).toJson())
        child.send(Blob.ALERT, Blob.Alert("privacy_contact_meetup", 0.8f, "t2", "+15550002", now, """[{"text":"where do you live?"}]""").toJson())
        child.pull()

        val activity = Robolectric.buildActivity(AlertsActivity::class.java,
            Intent(app, AlertsActivity::class.java).putExtra(ParentNotifications.EXTRA_CHILD_ID, child.childId)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.alertsList)
        waitFor { list.adapter!!.itemCount == 2 }
        fun transcript(i: Int) = list.rows()[i].findViewById<LinearLayout>(R.id.alertTranscript)
            .let { t -> (0 until t.childCount).map { (t.getChildAt(it) as TextView).text.toString() } }
        // Newest first.
        assertEquals(listOf("where do you live?"), transcript(0))
        assertEquals(listOf("you are weird", "nobody likes you"), transcript(1))
        assertEquals("Bullying or harassment · Moderate", list.rows()[1].findViewById<TextView>(R.id.alertCategory).text.toString())

        list.rows()[1].findViewById<TextView>(R.id.verdictGoodCatch).performClick()
        waitFor { list.rows()[1].findViewById<TextView>(R.id.alertVerdict).text.toString() == "Your verdict: Good catch" }
        val dao = ParentDatabase.get(app).alertDao()
        val io = Executors.newSingleThreadExecutor()
        assertEquals(0, io.submit<Int> { dao.unseenCountNow() }.get())

        shadowOf(activity).clickMenuItem(R.id.action_sharing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RadioButton>(R.id.choiceNumbers)!!.isChecked = true
        dialog.findViewById<CheckBox>(R.id.consentConfirm)!!.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Feedback.Consent.NUMBERS, FeedbackConsent.current(app))
        // Delivered to the relay off the main thread.
        waitFor { ConsentLog.undeliveredCount(app) == 0 }
        assertEquals(1, ConsentLog.history(app).size)
    }
}
