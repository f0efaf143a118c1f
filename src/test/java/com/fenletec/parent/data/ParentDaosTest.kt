package com.fenletec.parent.data

import android.app.Application
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.fenletec.parent.data.ParentRosterEntry.Companion.KIND_APPROVED
import com.fenletec.parent.data.ParentRosterEntry.Companion.KIND_BLOCKED
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/** The reads and writes the pull, the screens and the erase make, on ParentDatabase.get(). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParentDaosTest {
    private val db by lazy { ParentDatabase.get(RuntimeEnvironment.getApplication()) }
    private var onMain = false

    /**
     * Room refuses Robolectric's main thread, so each test runs on a worker where Room's IO work
     * and LiveData's main-thread posts run inline, each on its own side.
     */
    @Before fun inline() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        override fun executeOnDiskIO(r: Runnable) = on(false, r)
        override fun postToMainThread(r: Runnable) = on(true, r)
        override fun isMainThread() = onMain
    })

    @After fun close() {
        ArchTaskExecutor.getInstance().setDelegate(null)
        ParentDatabase.resetForTests()
    }

    private fun on(main: Boolean, r: Runnable) {
        val was = onMain
        onMain = main
        try { r.run() } finally { onMain = was }
    }

    private fun off(body: () -> Unit) {
        try { Executors.newSingleThreadExecutor().submit(body).get() } catch (e: ExecutionException) { throw e.cause!! }
    }

    /** What a screen observing this LiveData is shown. */
    private fun <T> LiveData<T>.shown(): T? {
        var value: T? = null
        on(true) { val o = Observer<T> { value = it }; observeForever(o); removeObserver(o) }
        return value
    }

    private fun alert(c: String, t: Long) = ParentAlert(childId = c, category = "x", score = 0.5f,
        threadKey = "t", number = "1", timestamp = t, messagesJson = "[]")
    private fun request(c: String, key: String) = ParentRequest(childId = c, number = key,
        phoneKey = key, via = "call", direction = "in", sampleText = null, timestamp = 1)
    private fun contact(c: String, name: String, key: String, kind: String = KIND_APPROVED) =
        ParentRosterEntry(childId = c, name = name, number = key, phoneKey = key, kind = kind)
    private fun call(c: String, t: Long) =
        ParentCallLog(childId = c, number = "1", phoneKey = "1", type = "in", durationSec = 1, timestamp = t)
    private fun fix(c: String, t: Long) = ParentLocation(childId = c, latitude = 1.0, longitude = 2.0,
        accuracyMeters = 3f, fixedAt = t, status = "ok", timestamp = t)
    private fun appRequest(c: String, pkg: String, t: Long) = ParentAppRequest(childId = c,
        packageName = pkg, label = pkg, versionName = null, iconPng = null, installedAt = t, timestamp = t)
    private fun app(c: String, pkg: String, state: String = "active") =
        ParentAppEntry(c, pkg, pkg, null, system = false, childInstalled = true, state = state, updatedAt = 1)
    private fun visit(c: String, seq: Long, count: Int, seen: Long) =
        ParentWebHistory(childId = c, seq = seq, site = "s", count = count, blockedCount = 0, lastSeen = seen)

    @Test fun alerts() = off {
        val dao = db.alertDao()
        val first = dao.insert(alert("a", 1))
        dao.insert(alert("a", 2))
        dao.insert(alert("b", 3))
        assertEquals(listOf(2L, 1L), dao.all("a").shown()!!.map { it.timestamp })
        assertEquals(2, dao.unseenCountFor("a"))
        dao.setVerdict(first, "ok", 5)
        assertEquals("ok", dao.all("a").shown()!!.last().verdict)
        dao.markAllSeen("a")
        assertEquals(0, dao.unseenCountFor("a"))
        assertEquals(1, dao.unseenCountNow())
    }

    @Test fun contactRequests() = off {
        val dao = db.requestDao()
        dao.insert(request("a", "5"))
        dao.insert(request("a", "5"))
        dao.insert(request("a", "6"))
        assertEquals(2, dao.pendingNow("a").size)
        dao.setState("a", "5", ParentRequest.STATE_APPROVED)
        assertEquals(listOf("6"), dao.withState("a", ParentRequest.STATE_PENDING).shown()!!.map { it.phoneKey })
    }

    @Test fun rosterSortsByNameRenamesOnlyApprovedAndReplaysOpsOldestFirst() = off {
        val dao = db.rosterDao()
        dao.replaceKind("a", KIND_APPROVED, listOf(contact("a", "Zed", "1"), contact("a", "Amy", "2")))
        dao.insert(contact("a", "Zed", "1", KIND_BLOCKED))
        dao.setNamePending("a", "1", "Zoe")
        assertEquals(listOf("Amy", "Zoe"), dao.byKind("a", KIND_APPROVED).shown()!!.map { it.name })
        assertEquals("Zed", dao.find("a", "1", KIND_BLOCKED)!!.name)
        dao.putOp(ParentPendingOp("a", "2", ParentPendingOp.OP_ADD, "Amy", "2", createdAt = 2))
        dao.putOp(ParentPendingOp("a", "1", ParentPendingOp.OP_RENAME, "Zoe", "1", createdAt = 1))
        assertEquals(listOf("1", "2"), dao.ops("a").map { it.phoneKey })
    }

    @Test fun callLogKeepsOneRowPerCallNewestFirst() = off {
        val dao = db.callLogDao()
        dao.insertAll(listOf(call("a", 1), call("a", 2)))
        dao.insertAll(listOf(call("a", 1)))
        assertEquals(listOf(2L, 1L), dao.all("a").shown()!!.map { it.timestamp })
    }

    @Test fun locationsKeepTheNewest() = off {
        val dao = db.locationDao()
        for (t in 1L..12L) dao.insert(fix("a", t))
        dao.insert(fix("b", 1))
        dao.trim("a", ParentDatabase.LOCATION_KEEP)
        assertEquals(12L, dao.latest("a").shown()!!.timestamp)
        assertEquals(ParentDatabase.LOCATION_KEEP, db.purgeDao().locations("a"))
        assertEquals(1, db.purgeDao().locations("b"))
    }

    @Test fun appRequests() = off {
        val dao = db.appRequestDao()
        dao.insertAll(listOf(appRequest("a", "p", 1), appRequest("a", "q", 2)))
        dao.insertAll(listOf(appRequest("a", "p", 3)))
        assertEquals(listOf("p", "q"), dao.all("a").shown()!!.map { it.packageName })
        dao.delete("a", "p")
        assertEquals(1, dao.countFor("a"))
    }

    @Test fun inventoryIsReplacedPerChild() = off {
        val dao = db.appEntryDao()
        dao.replaceFor("a", listOf(app("a", "x"), app("a", "y")))
        dao.replaceFor("b", listOf(app("b", "x")))
        dao.replaceFor("a", listOf(app("a", "y", "paused")))
        assertEquals(listOf(app("a", "y", "paused")), dao.all("a").shown())
        assertEquals(1, dao.all("b").shown()!!.size)
    }

    @Test fun webHistory() = off {
        val dao = db.webHistoryDao()
        dao.insertAll(listOf(visit("a", 1, 2, 10), visit("a", 2, 3, 20), visit("a", 1, 9, 30)))
        assertEquals(listOf(WebHistorySite("s", 5, 0, 20)), dao.sites("a", 0).shown())
        dao.pruneOlderThan("a", 20)
        assertEquals(3, dao.sites("a", 0).shown()!!.single().count)
        dao.deleteSites("a", listOf("s"))
        assertEquals(emptyList<WebHistorySite>(), dao.sites("a", 0).shown())
    }

    @Test fun purgeDeletesOneChildsRowsInEveryTable() = off {
        for (c in listOf("a", "b")) {
            db.requestDao().insert(request(c, "5"))
            db.rosterDao().insert(contact(c, "A", "5"))
            db.rosterDao().putOp(ParentPendingOp(c, "5", ParentPendingOp.OP_ADD, "A", "5"))
            db.alertDao().insert(alert(c, 1))
            db.callLogDao().insertAll(listOf(call(c, 1)))
            db.webHistoryDao().insertAll(listOf(visit(c, 1, 1, 1)))
            db.locationDao().insert(fix(c, 1))
            db.appRequestDao().insertAll(listOf(appRequest(c, "p", 1)))
            db.appEntryDao().insertAll(listOf(app(c, "p")))
        }
        val p = db.purgeDao()
        val purge = { c: String ->
            listOf(p.requests(c), p.roster(c), p.pendingOps(c), p.alerts(c), p.callLog(c),
                p.webHistory(c), p.locations(c), p.appRequests(c), p.appInventory(c))
        }
        assertEquals(List(9) { 1 }, purge("a"))
        assertEquals(List(9) { 1 }, purge("b"))
    }
}
