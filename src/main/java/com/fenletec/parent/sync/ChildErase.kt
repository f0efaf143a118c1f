package com.fenletec.parent.sync

import android.content.Context
import android.util.Log

import com.fenletec.parent.data.ParentDatabase

/**
 * Erases one child's data on this phone: their cached rows (Room),
 * their channel and state preference files, and their profile entry.
 */
object ChildErase {

    private const val TAG = "PPChildErase"

    /** Returns `true` if the child existed and was erased. */
    fun erase(context: Context, childId: String): Boolean {
        val app = context.applicationContext
        // Capture this child's preference file names BEFORE dropping them
        // from the registry — once the profile entry is gone, the name
        // mapping is gone with it.
        val profile = ChildRegistry.byId(app, childId) ?: return false
        // Every table's rows go in ONE transaction. The preference files
        // can't join it, so they're only deleted after it commits, and a
        // retry after a torn erase finds the profile still registered.
        val database = ParentDatabase.get(app)
        val dao = database.purgeDao()
        // If any delete throws, the transaction rolls back and the exception leaves erase before
        // the files or the registry are touched.
        val rows = database.runInTransaction<Int> {
            dao.requests(childId) + dao.roster(childId) + dao.pendingOps(childId) +
                dao.alerts(childId) + dao.callLog(childId) + dao.webHistory(childId) +
                dao.locations(childId) + dao.appRequests(childId) + dao.appInventory(childId)
        }
        // Delete the preference files themselves, not just their contents.
        app.deleteSharedPreferences(profile.channelPrefs)
        app.deleteSharedPreferences(profile.statePrefs)
        // The profile goes last, so its file names stay reachable until everything else is
        // deleted, and a retry can finish the job.
        ChildRegistry.forget(app, childId)
        // The counts of files and profiles are fixed text. Only the row total is measured.
        Log.i(
            TAG,
            "erased child ${childId.take(8)}…" +
                " — $rows row(s), 2 preference file(s), 1 profile",
        )
        return true
    }
}
