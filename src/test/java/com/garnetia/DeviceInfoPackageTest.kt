/*
 * Checks under Robolectric that DeviceInfoPackage yields exactly one native module, named
 * DeviceInfoModule and exposing getAppSetId, and that calling it resolves the React Native promise
 * with a non-empty string instead of rejecting it.
 */
package com.garnetia

import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceInfoPackageTest {
    @Test
    fun packageCreatesModuleWhoseGetAppSetIdResolves() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = DeviceInfoPackage().createNativeModules(context).single() as DeviceInfoModule
        assertEquals("DeviceInfoModule", module.name)
        assertTrue(module.methods.containsKey("getAppSetId"))

        var resolved: Any? = null
        var rejected: Any? = null
        // The callbacks capture the first resolved argument or the whole reject argument list.
        module.getAppSetId(PromiseImpl(Callback { resolved = it.firstOrNull() }, Callback { rejected = it.toList() }))
        // Polls up to 40 times, idling the main looper and sleeping 25 ms, until either callback
        // has fired.
        repeat(40) { if (resolved == null && rejected == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }

        assertEquals(null, rejected)
        assertTrue("app set id: $resolved", (resolved as String).isNotEmpty())
    }
}
