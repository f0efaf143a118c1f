package com.fenletec.parent.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.IOException

/**
 * version must equal the highest migration target. Room chains the listed migrations by their
 * from/to numbers, not by their order in addMigrations. A start of 8, 9 or 10 has no chain to 15,
 * so those databases are dropped and recreated with their data lost.
 */
@Database(
    entities = [
        ParentAlert::class, ParentRequest::class, ParentRosterEntry::class,
        ParentCallLog::class, ParentLocation::class, ParentAppRequest::class,
        ParentAppEntry::class, ParentWebHistory::class, ParentPendingOp::class,
    ],
    version = 15,
    exportSchema = false,
)
/**
 * Room generates the concrete subclass and the DAO implementations from these abstract
 * declarations.
 */
abstract class ParentDatabase : RoomDatabase() {
    abstract fun alertDao(): AlertDao
    abstract fun requestDao(): ParentDao
    abstract fun rosterDao(): RosterDao
    abstract fun callLogDao(): CallLogDao
    abstract fun locationDao(): LocationDao
    abstract fun appRequestDao(): AppRequestDao
    abstract fun appEntryDao(): AppEntryDao
    abstract fun webHistoryDao(): WebHistoryDao
    abstract fun purgeDao(): PurgeDao

    companion object {
        @Volatile private var instance: ParentDatabase? = null

        /**
         * SQLite needs a non-null DEFAULT to add a NOT NULL column to a table that has rows.
         * Existing alerts get severity 0, critical 0, '[]' for categories and empty strings
         * elsewhere.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE alerts ADD COLUMN severity INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE alerts ADD COLUMN critical INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE alerts ADD COLUMN categoriesJson TEXT NOT NULL DEFAULT '[]'")
                db.execSQL("ALTER TABLE alerts ADD COLUMN direction TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE alerts ADD COLUMN policyVersion TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE alerts ADD COLUMN modelVersion TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE alerts ADD COLUMN sensitivity TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * These columns must match what MIGRATION_13_14 copies out of `locations`. childId is
         * added there, not here.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL " +
                        "NOT NULL, `accuracyMeters` REAL NOT NULL, `fixedAt` INTEGER NOT " +
                        "NULL, `status` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)"
                )
            }
        }

        // Adds the policy, stop reason and usage columns to app inventory rows.
        val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Without a DEFAULT, existing rows get NULL in policyJson, stopReason and
                // usedTodayMin. canMeasureUsage is NOT NULL, so it needs its default of 0 (false).
                db.execSQL("ALTER TABLE app_inventory ADD COLUMN policyJson TEXT")
                db.execSQL("ALTER TABLE app_inventory ADD COLUMN stopReason TEXT")
                db.execSQL("ALTER TABLE app_inventory ADD COLUMN usedTodayMin INTEGER")
                db.execSQL("ALTER TABLE app_inventory ADD COLUMN canMeasureUsage INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Every old row gets the same child id, so each unique index created below fails if two
         * old rows share the rest of its key. For example, two `requests` rows with the same
         * phoneKey would both become (legacy-child, phoneKey). The upgrade runs inside one
         * transaction, so a failure at any step rolls back every table.
         */
        val MIGRATION_13_14 = object : Migration(13, 14) {
            // Child id backfilled into every row that existed before the tables were keyed by child.
            private val LEGACY = "legacy-child"
            override fun migrate(db: SupportSQLiteDatabase) {
                // Each table is rebuilt with a childId column (copy, drop, rename) rather than
                // altered, since SQLite can't change a table's constraints in place.

                // requests: + childId, unique on (childId, phoneKey)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `requests_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `number` TEXT NOT NULL, " +
                        "`phoneKey` TEXT NOT NULL, `via` TEXT NOT NULL, `direction` TEXT NOT NULL, " +
                        "`sampleText` TEXT, `timestamp` INTEGER NOT NULL, `name` TEXT, `state` TEXT NOT NULL)"
                )
                // Columns are listed by name on both sides, so column order in the new table
                // doesn't matter. Copying `id` keeps existing row ids, so references to them stay
                // valid.
                db.execSQL(
                    "INSERT INTO `requests_mc_new` (`id`, `number`, `phoneKey`, `via`, " +
                        "`direction`, `sampleText`, `timestamp`, `name`, `state`, `childId`) " +
                        "SELECT `id`, `number`, `phoneKey`, `via`, `direction`, `sampleText`, " +
                        "`timestamp`, `name`, `state`, '" + LEGACY + "' FROM `requests`"
                )
                // Drop comes before rename because the old table still holds the name. Dropping it
                // also drops its old indexes, which is why each index is recreated after the
                // rename.
                db.execSQL("DROP TABLE `requests`")
                db.execSQL("ALTER TABLE `requests_mc_new` RENAME TO `requests`")
                // The index is created after the rename so it attaches to the final table name.
                // Its name and columns must match what Room expects for the entity, or Room's
                // schema check rejects the migrated database.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_requests_childId_phoneKey` ON `requests` (`childId`, `phoneKey`)")

                // roster: + childId, unique on (childId, phoneKey, kind)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `roster_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                        "`number` TEXT NOT NULL, `phoneKey` TEXT NOT NULL, `kind` TEXT NOT NULL, " +
                        "`pending` INTEGER NOT NULL)"
                )
                db.execSQL(
                    "INSERT INTO `roster_mc_new` (`id`, `name`, `number`, `phoneKey`, `kind`, " +
                        "`pending`, `childId`) SELECT `id`, `name`, `number`, `phoneKey`, `kind`, " +
                        "`pending`, '" + LEGACY + "' FROM `roster`"
                )
                db.execSQL("DROP TABLE `roster`")
                db.execSQL("ALTER TABLE `roster_mc_new` RENAME TO `roster`")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_roster_childId_phoneKey_kind` ON `roster` (`childId`, `phoneKey`, `kind`)")

                // pending_ops: primary key (childId, phoneKey)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `pending_ops_mc_new` (`childId` TEXT NOT NULL, " +
                        "`phoneKey` TEXT NOT NULL, `op` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                        "`number` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`childId`, `phoneKey`))"
                )
                // pending_ops has no id column. Rows are identified only by the new (childId,
                // phoneKey) key.
                db.execSQL(
                    "INSERT INTO `pending_ops_mc_new` (`phoneKey`, `op`, `name`, `number`, " +
                        "`createdAt`, `childId`) SELECT `phoneKey`, `op`, `name`, `number`, " +
                        "`createdAt`, '" + LEGACY + "' FROM `pending_ops`"
                )
                db.execSQL("DROP TABLE `pending_ops`")
                db.execSQL("ALTER TABLE `pending_ops_mc_new` RENAME TO `pending_ops`")

                // alerts: + childId, + index
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `alerts_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `category` TEXT NOT NULL, " +
                        "`score` REAL NOT NULL, `threadKey` TEXT NOT NULL, `number` TEXT NOT NULL, " +
                        "`timestamp` INTEGER NOT NULL, `messagesJson` TEXT NOT NULL, `seen` INTEGER NOT NULL, " +
                        "`severity` INTEGER NOT NULL, `critical` INTEGER NOT NULL, " +
                        "`categoriesJson` TEXT NOT NULL, `direction` TEXT NOT NULL, " +
                        "`policyVersion` TEXT NOT NULL, `modelVersion` TEXT NOT NULL, " +
                        "`sensitivity` TEXT NOT NULL, `verdict` TEXT NOT NULL, `verdictAt` INTEGER NOT NULL)"
                )
                // This copy selects verdict and verdictAt, which exist only from version 12 on. A
                // version-13 database therefore depends on MIGRATION_11_12 having run earlier in
                // the chain.
                db.execSQL(
                    "INSERT INTO `alerts_mc_new` (`id`, `category`, `score`, `threadKey`, " +
                        "`number`, `timestamp`, `messagesJson`, `seen`, `severity`, `critical`, " +
                        "`categoriesJson`, `direction`, `policyVersion`, `modelVersion`, " +
                        "`sensitivity`, `verdict`, `verdictAt`, `childId`) SELECT `id`, " +
                        "`category`, `score`, `threadKey`, `number`, `timestamp`, `messagesJson`, " +
                        "`seen`, `severity`, `critical`, `categoriesJson`, `direction`, " +
                        "`policyVersion`, `modelVersion`, `sensitivity`, `verdict`, `verdictAt`, " +
                        "'" + LEGACY + "' FROM `alerts`"
                )
                db.execSQL("DROP TABLE `alerts`")
                db.execSQL("ALTER TABLE `alerts_mc_new` RENAME TO `alerts`")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_alerts_childId` ON `alerts` (`childId`)")

                // call_log: + childId, unique on (childId, number, timestamp)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `call_log_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `number` TEXT NOT NULL, " +
                        "`phoneKey` TEXT NOT NULL, `type` TEXT NOT NULL, " +
                        "`durationSec` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)"
                )
                db.execSQL(
                    "INSERT INTO `call_log_mc_new` (`id`, `number`, `phoneKey`, `type`, " +
                        "`durationSec`, `timestamp`, `childId`) SELECT `id`, `number`, " +
                        "`phoneKey`, `type`, `durationSec`, `timestamp`, '" + LEGACY + "' " +
                        "FROM `call_log`"
                )
                db.execSQL("DROP TABLE `call_log`")
                db.execSQL("ALTER TABLE `call_log_mc_new` RENAME TO `call_log`")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_call_log_childId_number_timestamp` ON `call_log` (`childId`, `number`, `timestamp`)")

                // locations: + childId, + index
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `locations_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `latitude` REAL NOT NULL, " +
                        "`longitude` REAL NOT NULL, `accuracyMeters` REAL NOT NULL, " +
                        "`fixedAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)"
                )
                db.execSQL(
                    "INSERT INTO `locations_mc_new` (`id`, `latitude`, `longitude`, " +
                        "`accuracyMeters`, `fixedAt`, `status`, `timestamp`, `childId`) " +
                        "SELECT `id`, `latitude`, `longitude`, `accuracyMeters`, `fixedAt`, " +
                        "`status`, `timestamp`, '" + LEGACY + "' FROM `locations`"
                )
                db.execSQL("DROP TABLE `locations`")
                db.execSQL("ALTER TABLE `locations_mc_new` RENAME TO `locations`")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_locations_childId` ON `locations` (`childId`)")

                // app_requests: + childId, unique on (childId, packageName)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `app_requests_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `packageName` TEXT NOT NULL, " +
                        "`label` TEXT NOT NULL, `versionName` TEXT, `iconPng` TEXT, " +
                        "`installedAt` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)"
                )
                db.execSQL(
                    "INSERT INTO `app_requests_mc_new` (`id`, `packageName`, `label`, " +
                        "`versionName`, `iconPng`, `installedAt`, `timestamp`, `childId`) " +
                        "SELECT `id`, `packageName`, `label`, `versionName`, `iconPng`, " +
                        "`installedAt`, `timestamp`, '" + LEGACY + "' FROM `app_requests`"
                )
                db.execSQL("DROP TABLE `app_requests`")
                db.execSQL("ALTER TABLE `app_requests_mc_new` RENAME TO `app_requests`")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_requests_childId_packageName` ON `app_requests` (`childId`, `packageName`)")

                // app_inventory: primary key (childId, packageName)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `app_inventory_mc_new` (`childId` TEXT NOT NULL, " +
                        "`packageName` TEXT NOT NULL, `label` TEXT NOT NULL, `iconPng` TEXT, " +
                        "`system` INTEGER NOT NULL, `childInstalled` INTEGER NOT NULL, " +
                        "`state` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`childId`, `packageName`))"
                )
                // This rebuild omits the policy, stop reason and usage columns. MIGRATION_14_15
                // adds them afterwards, so the two must stay in order.
                db.execSQL(
                    "INSERT INTO `app_inventory_mc_new` (`packageName`, `label`, `iconPng`, " +
                        "`system`, `childInstalled`, `state`, `updatedAt`, `childId`) " +
                        "SELECT `packageName`, `label`, `iconPng`, `system`, `childInstalled`, " +
                        "`state`, `updatedAt`, '" + LEGACY + "' FROM `app_inventory`"
                )
                db.execSQL("DROP TABLE `app_inventory`")
                db.execSQL("ALTER TABLE `app_inventory_mc_new` RENAME TO `app_inventory`")

                // web_history: + childId, unique on (childId, seq)
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `web_history_mc_new` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `childId` TEXT NOT NULL, `seq` INTEGER NOT NULL, " +
                        "`site` TEXT NOT NULL, `count` INTEGER NOT NULL, `blockedCount` INTEGER NOT NULL, " +
                        "`lastSeen` INTEGER NOT NULL)"
                )
                // The old unique index on seq alone goes away with the dropped table. After this
                // step seq only has to be unique per child.
                db.execSQL(
                    "INSERT INTO `web_history_mc_new` (`id`, `seq`, `site`, `count`, " +
                        "`blockedCount`, `lastSeen`, `childId`) SELECT `id`, `seq`, `site`, " +
                        "`count`, `blockedCount`, `lastSeen`, '" + LEGACY + "' FROM `web_history`"
                )
                db.execSQL("DROP TABLE `web_history`")
                db.execSQL("ALTER TABLE `web_history_mc_new` RENAME TO `web_history`")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_web_history_childId_seq` ON `web_history` (`childId`, `seq`)")
            }
        }

        // Adds the verdict columns to alerts.
        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing alerts get an empty verdict and verdictAt 0, because SQLite won't add a
                // NOT NULL column without a default.
                db.execSQL("ALTER TABLE alerts ADD COLUMN verdict TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE alerts ADD COLUMN verdictAt INTEGER NOT NULL DEFAULT 0")
            }
        }

        // Upper bound on stored received locations.
        const val LOCATION_KEEP = 10

        val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `web_history` (`id` INTEGER PRIMARY KEY " +
                        "AUTOINCREMENT NOT NULL, `seq` INTEGER NOT NULL, `site` TEXT NOT NULL, " +
                        "`count` INTEGER NOT NULL, `blockedCount` INTEGER NOT NULL, " +
                        "`lastSeen` INTEGER NOT NULL)"
                )
                // At this version seq is unique across the whole table. MIGRATION_13_14 replaces
                // this with uniqueness per (childId, seq).
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_web_history_seq` ON `web_history` (`seq`)")
            }
        }

        /** Closes + forgets the singleton so a test starts with a fresh DB. */
        @Throws(IOException::class)
        fun resetForTests() {
            // The database is closed before the reference is cleared so the old connection isn't
            // left open. The next get() then builds a fresh instance.
            instance?.close()
            instance = null
        }

        /**
         * This is double-checked locking. The fast path reads the volatile field without taking
         * the lock. The application context is used so the singleton never holds on to an
         * Activity.
         */
        fun get(context: Context): ParentDatabase = instance ?: synchronized(this) {
            // The field is checked again under the lock so two threads racing past the first check
            // can't build two databases.
            instance ?: Room.databaseBuilder(
                context.applicationContext, ParentDatabase::class.java, "pp-parent.db",
            )
                // Listed versions migrate in place; any other bump falls back to a destructive rebuild.
                .addMigrations(MIGRATION_6_7, MIGRATION_7_8, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15)
                .fallbackToDestructiveMigration()
                .build()
                .also { instance = it }
        }
    }
}
