package com.fenletec.parent.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.shared.policy.AppPolicyEngine
import com.fenletec.shared.wire.Blob
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import relay.RelayServer

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = RelayServer.start(0)

    @After fun stop() {
        relay.stop()
        ParentDatabase.resetForTests()
    }

    @Test fun allAppsRequestsAndOneAppsControls() {
        val child = ChildPhone(app, relay)
        val now = System.currentTimeMillis()
        fun entry(pkg: String, label: String, state: String, mine: Boolean = true) =
            Blob.Inventory.App(pkg, label, null, !mine, mine, state, now)
        child.send(Blob.INVENTORY, Blob.Inventory(listOf(
            entry("a.game", "Game", "active"), entry("a.chat", "Chat", "active"), entry("a.draw", "Draw", "paused"),
            entry("a.clock", "Clock", "active", mine = false), entry("a.shop", "Shop", "hidden"),
        )).toJson())
        child.send(Blob.APP_REQUESTS, Blob.AppRequests(listOf(
            Blob.AppRequests.Request("b.one", "One", "1.0", null, now, now),
            Blob.AppRequests.Request("b.two", "Two", null, null, now, now - 1),
        )).toJson())
        child.pull()

        // All apps: the sections with their counts, and an inventory request on open.
        val all = Robolectric.buildActivity(AllAppsActivity::class.java).setup().get()
        val apps = all.findViewById<RecyclerView>(R.id.allAppsList)
        waitFor { apps.adapter!!.itemCount > 0 }
        val headers = (apps.adapter as AppEntryAdapter).currentList.filterIsInstance<AppEntryAdapter.Row.Header>()
        assertEquals(listOf("From your child" to 2, "Paused" to 1, "Preinstalled" to 1, "Blocked" to 1), headers.map { it.title to it.count })
        child.await("request_inventory")

        // Approving one request sends its command, and it leaves the list.
        val requests = Robolectric.buildActivity(AppRequestsActivity::class.java).setup().get()
        val list = requests.findViewById<RecyclerView>(R.id.appRequestsList)
        waitFor { list.adapter!!.itemCount == 2 }
        val first = list.rows()[0]
        val pkg = first.findViewById<TextView>(R.id.appPackage).text.toString()
        first.findViewById<TextView>(R.id.appApproveButton).performClick()
        val approved = child.await("set_app_policy")
        assertEquals(pkg, approved.packageName)
        assertEquals("allowed", approved.policy!!.availability)
        waitFor { list.adapter!!.itemCount == 1 }

        // "Manage" on Game opens its page: blocked, then a 15-minute pause.
        apps.rows()[2].findViewById<TextView>(R.id.entryManageButton).performClick()
        val detail = Robolectric.buildActivity(AppDetailActivity::class.java, shadowOf(all).nextStartedActivity).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.appName).text == "Game" }
        detail.findViewById<TextView>(R.id.availBlocked).performClick()
        val blocked = child.await("set_app_policy")
        assertEquals("a.game", blocked.packageName)
        assertEquals("blocked", AppPolicyEngine.decide(blocked.policy!!, now, ZoneId.systemDefault()).stopReason)

        detail.findViewById<TextView>(R.id.pause15).performClick()
        val paused = child.await("set_app_policy").policy!!
        assertEquals("paused", paused.availability)
        assertTrue(paused.pausedUntil!! - System.currentTimeMillis() in 14 * 60_000L..15 * 60_000L)
    }
}
