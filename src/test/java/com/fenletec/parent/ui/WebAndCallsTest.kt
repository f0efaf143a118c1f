package com.fenletec.parent.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.shared.wire.Blob
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import relay.RelayServer

@RunWith(RobolectricTestRunner::class)
class WebAndCallsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)
    private val now = System.currentTimeMillis()

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    @Test fun webHistoryMarksForOneChildThenForBoth() {
        val anna = ChildPhone(app, relay)
        val ben = ChildPhone(app, relay)
        ChildRegistry.select(app, anna.childId)
        anna.send(Blob.WEB_HISTORY, Blob.WebHistory(listOf(
            Blob.WebHistory.Bucket(1, "games.example", 2, 0, now - 60_000),
            Blob.WebHistory.Bucket(2, "games.example", 1, 0, now - 30_000),
            Blob.WebHistory.Bucket(3, "news.example", 1, 1, now - 90_000),
        )).toJson())
        anna.pull()

        val screen = Robolectric.buildActivity(WebHistoryActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.webHistoryList)
        waitFor { list.adapter!!.itemCount == 2 }
        fun row(i: Int) = list.rows()[i]
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        assertEquals("games.example", text(0, R.id.webSite))
        assertTrue(text(0, R.id.webMeta).startsWith("3 lookups"))
        assertEquals("1 blocked attempt", text(1, R.id.webBlocked))

        // Block for this child: the command goes to Anna only, and the row waits for her phone.
        row(0).findViewById<View>(R.id.webBlockMark).performClick()
        assertEquals("games.example", anna.await("web_block_site").value)
        val status = screen.findViewById<TextView>(R.id.webHistoryStatus)
        assertTrue(status.text.startsWith("Waiting"))
        assertTrue(text(0, R.id.webMeta).endsWith("Blocked by you"))

        // The all-children offer names Ben and sends the mark to both phones.
        val offer = row(0).findViewById<TextView>(R.id.webAllChildren)
        assertEquals(app.getString(R.string.web_all_offer_block, ChildRegistry.displayName(app, ben.childId)), offer.text)
        offer.performClick()
        assertEquals("games.example", anna.await("web_block_site").value)
        assertEquals("games.example", ben.await("web_block_site").value)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.webBlockMark2).visibility)

        // Both phones confirm: nothing is pending and the site reads blocked for all.
        anna.send(Blob.STATE, Blob.State(webBlockedSites = listOf("games.example")).toJson())
        ben.send(Blob.STATE, Blob.State(webBlockedSites = listOf("games.example")).toJson())
        anna.pull()
        waitFor { text(0, R.id.webMeta).endsWith("Blocked for all") }
        assertEquals(app.getString(R.string.web_history_hint), status.text.toString())
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.webAllChildren).visibility)
    }

    @Test fun callLogListsNewestFirstWithDirectionAndDuration() {
        val child = ChildPhone(app, relay)
        child.send(Blob.CALL_LOG, Blob.CallLog(listOf(
            Blob.CallLog.Call("+15550001", "k1", "incoming", 0, now - 7_200_000),
            Blob.CallLog.Call("+15550002", "k2", "outgoing", 65, now - 60_000),
        )).toJson())
        child.pull()

        val screen = Robolectric.buildActivity(CallLogActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.callLogList)
        waitFor { list.adapter!!.itemCount == 2 }
        val rows = list.rows()
        assertEquals("+15550002", rows[0].findViewById<TextView>(R.id.callNumber).text.toString())
        fun meta(i: Int) = rows[i].findViewById<TextView>(R.id.callMeta).text.toString()
        assertEquals("Outgoing \u00b7 01:05", meta(0).substringBeforeLast(" \u00b7 "))
        assertEquals("Incoming", meta(1).substringBeforeLast(" \u00b7 "))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.callLogEmpty).visibility)
    }
}
