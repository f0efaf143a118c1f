package com.fenletec.parent.data

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Upgrades of databases an older app left behind (job 16). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParentDatabaseTest {
    private val ctx by lazy { RuntimeEnvironment.getApplication() }

    @After fun close() = ParentDatabase.resetForTests()

    /** Every table as version 13 had it (no childId), with one row each. */
    private val v13 = listOf(
        "requests(id, number, phoneKey, via, direction, sampleText, timestamp, name, state)" to
            "1, '5', '5', 'call', 'in', NULL, 1, NULL, 'pending'",
        "roster(id, name, number, phoneKey, kind, pending)" to "1, 'A', '5', '5', 'approved', 0",
        "pending_ops(phoneKey, op, name, number, createdAt)" to "'5', 'add', 'A', '5', 1",
        "alerts(id, category, score, threadKey, number, timestamp, messagesJson, seen, severity, " +
            "critical, categoriesJson, direction, policyVersion, modelVersion, sensitivity, verdict, " +
            "verdictAt)" to "1, 'c', 0.5, 't', '5', 1, '[]', 0, 1, 0, '[]', 'in', '', '', '', 'ok', 2",
        "call_log(id, number, phoneKey, type, durationSec, timestamp)" to "1, '5', '5', 'in', 3, 1",
        "locations(id, latitude, longitude, accuracyMeters, fixedAt, status, timestamp)" to
            "1, 1.0, 2.0, 3.0, 1, 'ok', 1",
        "app_requests(id, packageName, label, versionName, iconPng, installedAt, timestamp)" to
            "1, 'p', 'P', NULL, NULL, 1, 1",
        "app_inventory(packageName, label, iconPng, system, childInstalled, state, updatedAt)" to
            "'p', 'P', NULL, 0, 1, 'active', 1",
        "web_history(id, seq, site, count, blockedCount, lastSeen)" to "1, 1, 's', 1, 0, 1",
    )

    /** Writes pp-parent.db at [version] with plain SQL, then runs [then] on it. */
    private fun seed(version: Int, tables: List<Pair<String, String>>, then: (SupportSQLiteDatabase) -> Unit = {}) {
        val callback = object : SupportSQLiteOpenHelper.Callback(version) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                for ((table, row) in tables) {
                    db.execSQL("CREATE TABLE $table")
                    db.execSQL("INSERT INTO ${table.substringBefore('(')} VALUES ($row)")
                }
                then(db)
            }
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        val config = SupportSQLiteOpenHelper.Configuration.builder(ctx).name("pp-parent.db").callback(callback).build()
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }
    }

    /** Opens through the app's own builder (migrating and validating) and counts [table]'s rows. */
    private fun count(table: String, where: String = "1", vararg args: Any): Long =
        ParentDatabase.get(ctx).openHelper.readableDatabase
            .query("SELECT COUNT(*) FROM $table WHERE $where", args).use { it.moveToFirst(); it.getLong(0) }

    private fun assertRowsKept() {
        for ((table, _) in v13) assertEquals(table, 1L, count(table.substringBefore('('), "childId = ?", "legacy-child"))
        assertEquals(1L, count("alerts", "verdict = ? AND verdictAt = ?", "ok", 2))
        assertEquals(1L, count("app_inventory", "canMeasureUsage = 0 AND policyJson IS NULL"))
    }

    @Test fun version13UpgradesWithRowsKept() {
        seed(13, v13)
        assertRowsKept()
    }

    @Test fun version14UpgradesWithRowsKept() {
        seed(14, v13) { ParentDatabase.MIGRATION_13_14.migrate(it) }
        assertRowsKept()
    }

    @Test fun version8HasNoPathAndIsRebuiltEmpty() {
        seed(8, listOf(v13[5]))
        assertEquals(0L, count("locations"))
        assertEquals(0L, count("alerts"))
    }
}
