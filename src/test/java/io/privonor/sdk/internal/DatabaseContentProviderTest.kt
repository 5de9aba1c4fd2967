/*
 * Checks DatabaseContentProvider through the ContentResolver: the bulk "insert_*" calls and their
 * per-table upsert rules, plain update and delete, rejection and counting of unknown URIs, and the
 * upgrade from a version-one database. Before each test the provider's process-wide helper is
 * closed and cleared, so the next access opens the database file anew. entries and bundle build
 * the bulk payload, a "count" plus one bundle per index. rows reads a table back as "a|b" strings,
 * and schema reads table and column names straight from the file.
 */
package io.privonor.sdk.internal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseContentProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The provider's authority is built from the package name; ContentResolver.call takes it as a
     * plain string.
     */
    private val authority get() = "${context.packageName}.io.privonor.sdk.contentprovider.database.AUTHORITY"

    /** The helper is one per process; each test gets a new one on its own database file. */
    @Before
    fun newDatabaseHelper() {
        val field = Class.forName("io.privonor.sdk.internal.DatabaseContentProvider\$DatabaseHelper").getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as? android.database.sqlite.SQLiteOpenHelper)?.close()
        // Also called by hand in the upgrade test to drop the helper that performed the upgrade.
        field.set(null, null)
    }

    private fun entries(vararg entries: Bundle) = Bundle().apply {
        putInt("count", entries.size)
        // Bundles are keyed by their index as a string, matching the count entry.
        entries.forEachIndexed { i, b -> putBundle(i.toString(), b) }
    }

    private fun bundle(vararg pairs: Pair<String, Any>) = Bundle().apply {
        // Only String, Long, Int and Boolean values are put; a value of any other type is left
        // out.
        for ((k, v) in pairs) when (v) {
            is String -> putString(k, v); is Long -> putLong(k, v); is Int -> putInt(k, v); is Boolean -> putBoolean(k, v)
        }
    }

    private fun rows(table: String, columns: String, order: String = "package_name"): List<String> =
        context.contentResolver.query(DatabaseContentProvider.buildUri(context, table), columns.split(",").toTypedArray(), null, null, order)!!.use { c ->
            generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "null" } else null }.toList()
        }

    @Test
    fun bulkCallsUpsertThenQueryUpdateDelete() {
        val resolver = context.contentResolver
        resolver.call(authority, "insert_partner_app", "PartnerApp", entries(
            bundle("package_name" to "com.a", "app_name" to "A", "usage" to 5L),
            bundle("package_name" to "com.b", "app_name" to "B")))
        // com.a first had usage 5; the replacing bundle carries A2 and installed true but no
        // usage, and the row read back shows installed 1 and usage 0.
        resolver.call(authority, "insert_partner_app", "PartnerApp", entries(bundle("package_name" to "com.a", "app_name" to "A2", "installed" to true)))
        // a repeated key replaces the whole row, absent fields included
        assertEquals(listOf("com.a|A2|1|0", "com.b|B|0|0"), rows("PartnerApp", "package_name,app_name,installed,usage"))

        resolver.call(authority, "insert_app_activity_log_entry", "AppActivityLog", entries(
            bundle("package_name" to "com.a", "start" to 1000L, "stop" to 1500L),
            bundle("package_name" to "com.a", "start" to 1000L, "stop" to 1800L),
            bundle("package_name" to "com.a", "start" to 2000L, "stop" to 2100L)))
        // Two entries share package and start 1000, and the later stop, 1800, replaces 1500; start
        // 2000 gets its own row.
        assertEquals(listOf("1000|1800", "2000|2100"), rows("AppActivityLog", "start,stop", "start"))

        resolver.call(authority, "insert_reward_level", "RewardLevel", entries(
            bundle("package_name" to "com.a", "level" to 1, "seconds" to 60L),
            bundle("package_name" to "com.a", "level" to 1, "seconds" to 90L)))
        // Same package and level: the later 90 seconds replaces 60.
        assertEquals(listOf("1|90"), rows("RewardLevel", "level,seconds"))

        resolver.call(authority, "insert_app_list_entry", "AppList", entries(
            bundle("package_name" to "com.x", "flags" to 1), bundle("package_name" to "com.x", "flags" to 3)))
        // One row per package in AppList; the later flags value 3 wins.
        assertEquals(listOf("com.x|3"), rows("AppList", "package_name,flags"))

        resolver.call(authority, "insert_app_launch_activity_entry", "AppLaunchActivity", entries(
            bundle("package_name" to "com.x", "activity_name" to ".Main"), bundle("package_name" to "com.x", "activity_name" to ".Main")))
        // An identical package and activity pair is stored once.
        assertEquals(listOf("com.x|.Main"), rows("AppLaunchActivity", "package_name,activity_name"))

        val partnerApps = DatabaseContentProvider.buildUri(context, "PartnerApp")
        // update and delete return the number of rows affected.
        assertEquals(1, resolver.update(partnerApps, ContentValues().apply { put("usage", 99L) }, "package_name = ?", arrayOf("com.b")))
        assertEquals(listOf("com.a|0", "com.b|99"), rows("PartnerApp", "package_name,usage"))
        assertEquals(1, resolver.delete(partnerApps, "package_name = ?", arrayOf("com.a")))
        // A null selection deletes all remaining rows, here only com.b.
        assertEquals(1, resolver.delete(partnerApps, null, null))
        assertEquals(emptyList<String>(), rows("PartnerApp", "package_name"))
    }

    @Test
    fun unknownUriThrowsAndIsCounted() {
        // The extra path segment makes the URI match no table.
        val bad = Uri.parse("content://$authority/PartnerApp/extra")
        assertThrows(IllegalArgumentException::class.java) { context.contentResolver.query(bad, null, null, null, null) }
        assertThrows(IllegalArgumentException::class.java) { context.contentResolver.delete(bad, null, null) }
        // Each rejected call adds one to dk_stat_a, so the two calls read back as 2.
        assertEquals(2L, SharedPreferencesProvider.getLong(context, "dk_stat_a", 0))
    }

    private fun schema(): Map<String, Set<String>> {
        // Opens the file read-only, beside the provider's helper, to read its schema.
        val db = SQLiteDatabase.openDatabase(context.getDatabasePath("privonor.db").path, null, SQLiteDatabase.OPEN_READONLY)
        return db.use {
            // Android's metadata table and SQLite's internal tables are left out of the
            // comparison.
            val tables = it.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)
                .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
            tables.associateWith { t ->
                it.rawQuery("PRAGMA table_info($t)", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet() }
            }
        }
    }

    @Test
    fun upgradeFromVersionOneEndsWithTheCreatedSchema() {
        // The databases directory may not exist yet, so it is created before the file.
        val file = context.getDatabasePath("privonor.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE AppActivityLog (package_name VARCHAR(255), start BIGINT, stop BIGINT, is_partner_app INTEGER, PRIMARY KEY (package_name, start))")
            it.execSQL("CREATE TABLE PartnerApp (package_name VARCHAR(255) PRIMARY KEY, install_clicked BIGINT, installed INTEGER, click_uuid VARCHAR(255), view_uuid VARCHAR(255), usage BIGINT DEFAULT 0, last_reward_time BIGINT DEFAULT 0)")
            it.execSQL("CREATE TABLE UsageStatsHistory (package_name VARCHAR(255))")
            it.execSQL("INSERT INTO PartnerApp (package_name, installed) VALUES ('com.kept', 1)")
            // Setting version writes user_version, which SQLiteOpenHelper compares with its own
            // version to decide on an upgrade.
            it.version = 1
        }
        // The first provider query opens the file through the helper, which runs the upgrade, and
        // com.kept keeps its installed flag.
        assertEquals(listOf("com.kept|1"), rows("PartnerApp", "package_name,installed"))
        val upgraded = schema()

        newDatabaseHelper()
        file.delete()
        // With the file deleted, this query makes a new helper create the schema from scratch.
        rows("PartnerApp", "package_name")
        val created = schema()

        // Table sets must match, so a version-one table that the created schema lacks has to be
        // gone after the upgrade.
        assertEquals(created.keys, upgraded.keys)
        for ((table, columns) in created) {
            // PartnerApp keeps the ad_format column that version 3 added
            assertEquals(table, columns, upgraded.getValue(table) - "ad_format")
        }
    }
}
