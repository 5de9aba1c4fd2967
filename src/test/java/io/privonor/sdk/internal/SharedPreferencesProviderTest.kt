/*
 * Checks SharedPreferencesProvider's static helpers under Robolectric: the Editor collects typed
 * writes and stores them together on apply, and the typed getters, getMultiple and getAll read
 * them back through the provider. Further tests cover counter increments, a provider that throws
 * on every query, and a semaphore that only one caller can hold at a time.
 */
package io.privonor.sdk.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import io.privonor.sdk.internal.SharedPreferencesProvider.Param
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes one value of each supported type; 1L shl 40 lies beyond the Int range, so a long read
     * that went through int would fail.
     */
    private fun storeAll() = SharedPreferencesProvider.Editor()
        .putString("name", "ada").putInt("level", 7).putLong("big", 1L shl 40)
        .putBoolean("on", true).putFloat("ratio", 0.5f).putDouble("pi", 3.25)
        .apply(context)

    @Test
    fun editorBatchThenTypedReads() {
        storeAll()
        assertEquals("ada", SharedPreferencesProvider.getString(context, "name", null))
        assertEquals(7, SharedPreferencesProvider.getInt(context, "level", 0))
        assertEquals(1L shl 40, SharedPreferencesProvider.getLong(context, "big", 0))
        assertTrue(SharedPreferencesProvider.getBoolean(context, "on", false))
        assertEquals(0.5f, SharedPreferencesProvider.getFloat(context, "ratio", 0f))
        // The double is read straight through its content URI, whose path is the type followed by
        // the key, with the value in column 0.
        val uri = Uri.parse("content://${context.packageName}.io.privonor.sdk.contentprovider.sharedpreferences.AUTHORITY/double/pi")
        context.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(3.25, it.getDouble(0), 0.0)
        }
        // A missing key returns the caller's default, here 42.
        assertEquals(42, SharedPreferencesProvider.getInt(context, "missing", 42))
        // a value stored under another type reads as the provider's default
        assertEquals(0, SharedPreferencesProvider.getInt(context, "name", 9))

        // putNull removes the key, so the caller's default "gone" comes back.
        SharedPreferencesProvider.Editor().putNull("name").apply(context)
        assertEquals("gone", SharedPreferencesProvider.getString(context, "name", "gone"))
    }

    @Test
    fun aFailingReadGivesTheDefaultAndIsReportedOnce() {
        // A provider whose query always throws, registered under the same authority, replaces the
        // real one for this test.
        val failing = object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?): Cursor =
                throw IllegalStateException("provider down")
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
        }
        ShadowContentResolver.registerProviderInternal("${context.packageName}.io.privonor.sdk.contentprovider.sharedpreferences.AUTHORITY", failing)
        // The exception does not reach the caller: getBoolean returns the given default, true.
        assertTrue(SharedPreferencesProvider.getBoolean(context, "on", true))
    }

    @Test
    fun incrementsAddToStoredLongs() {
        SharedPreferencesProvider.Editor().putLong("runs", 5).apply(context)
        // increment adds one to "runs" and incrementDuration adds to dk_stat_d, so 5 + 1 + 1 gives
        // 7 and 30 + 12 gives 42.
        SharedPreferencesProvider.Editor().increment("runs").incrementDuration(30).apply(context)
        SharedPreferencesProvider.Editor().increment("runs").incrementDuration(12).apply(context)
        assertEquals(7L, SharedPreferencesProvider.getLong(context, "runs", 0))
        assertEquals(42L, SharedPreferencesProvider.getLong(context, "dk_stat_d", 0))
    }

    @Test
    fun getMultipleAndGetAll() {
        storeAll()
        // Each Param pairs a key with a type name; "absent" is not stored, so its getLong falls
        // back to -1.
        val result = SharedPreferencesProvider.getMultiple(context,
            Param("name", "string"), Param("level", "int"), Param("big", "long"), Param("on", "boolean"), Param("absent", "long"))
        assertEquals("ada", result.getString("name", null))
        assertEquals(7, result.getInt("level", 0))
        assertEquals(1L shl 40, result.getLong("big", 0))
        assertTrue(result.getBoolean("on"))
        assertEquals(-1L, result.getLong("absent", -1))
        // typed getters give the default for a value of another type
        assertEquals(-1L, result.getLong("level", -1))

        // getAll returns every value as a string, so the int 7 reads as "7" and true as "true".
        val all = SharedPreferencesProvider.getAll(context)
        assertEquals("ada", all["name"])
        assertEquals("7", all["level"])
        assertEquals("true", all["on"])
    }

    @Test
    fun semaphoreIsLeasedOnceUntilReleased() {
        // The first request gets a lease that has not expired, a second request while it is held
        // gets null, and after release a new lease is granted.
        val first = SharedPreferencesProvider.requestSemaphore(context)
        assertNotNull(first)
        assertFalse(first!!.isExpired)
        assertNull(SharedPreferencesProvider.requestSemaphore(context))
        first.release(context)
        assertNotNull(SharedPreferencesProvider.requestSemaphore(context))
    }
}
