/*
 * Drives the module that TapSdkPackage creates through one SDK session against an
 * OrchestratorPage. It checks both directions: module calls turn into scripts run on the page, and
 * page callbacks turn into device events and promise results. The stubbed context sends every
 * emitted event into events, and resolved turns a promise-taking module method into a returned
 * value. The steps wait on each other: readiness is reported only after initialization has
 * started, and the app is reported initialized only after the attribute script has run.
 */
package com.minolin.tapsdk

import android.app.Activity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.minolin.tapsdk.storage.PreferenceManager
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TapSdkModuleTest {
    /**
     * Emitted events as name and payload pairs, in emission order; the pumpUntil conditions scan
     * it for a name, and event() reads the latest payload of a name.
     */
    private val events = mutableListOf<Pair<String, Any?>>()

    /** React Native's bridge, reduced to the event emitter that reaches JavaScript. */
    private fun reactContext() = object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        // Whatever interface is asked for, the proxy implements only RCTDeviceEventEmitter, so the
        // cast succeeds just for that interface. Each call on the proxy, which for the emitter is
        // emit(name, data), appends its first two arguments to events.
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(
            Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(RCTDeviceEventEmitter::class.java)) { _, _, args ->
                events += args[0] as String to args[1]
            }
        )
    }

    /**
     * Kotlin's last throws NoSuchElementException when no event of that name was emitted, which
     * fails the test.
     */
    private fun event(name: String) = events.last { it.first == name }.second

    private fun resolved(call: (PromiseImpl) -> Unit): Any? {
        var value: Any? = null
        // The resolve callback keeps the first argument and the reject callback keeps the whole
        // argument list, so a rejection never equals an expected Boolean. value is read as soon as
        // call returns, so a promise settled later leaves null.
        call(PromiseImpl(Callback { value = it.firstOrNull() }, Callback { value = it.toList() }))
        return value
    }

    @After
    fun cleanUp() = MinoLin.quitAndCleanup()

    @Test
    fun moduleFromThePackageForwardsItsMethodsAndEmitsItsEvents() {
        val app = RuntimeEnvironment.getApplication()
        val page = OrchestratorPage()
        val context = reactContext()
        context.onResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        // single() also asserts that the package creates exactly one native module.
        val module = TapSdkPackage().createNativeModules(context).single() as TapSdkModule
        assertEquals("Tapsdk", module.name)

        // The attributes reach the page as a quoted JSON string and the string "true" as a bare
        // JavaScript true, as the script awaited two lines below shows.
        module.initializeSdk("token", "user", """{"tier":"gold"}""", "true")
        page.pumpUntil { MinoLin.isInitializing() }
        page.android.onReadyToInitialize("ready")
        page.pumpUntil { page.scripts.contains("sendUserAttributes('{\"tier\":\"gold\"}', true)") }
        page.android.onAppInitialized("""{"userIdentifier":"user"}""")
        page.pumpUntil { events.any { it.first == "OnMinoLinSdkReady" } }
        assertEquals(true, resolved { module.isReady(it) })

        page.android.onMinoLinDidReceiveRewards("""{"rewards":[{"currencyName":"coins","rewardAmount":5.0}]}""")
        page.android.onMinoLinDataReceived("""{"type":"quick_questions","payload":{"question":"Age?"}}""")
        page.pumpUntil { events.any { it.first == "OnMinoLinDidReceiveQQResponse" } }
        assertEquals("""[{"currencyName":"coins","rewardAmount":5.0}]""", event("OnMinoLinDidReceiveRewards"))
        assertEquals("""{"question":"Age?"}""", event("OnMinoLinDidReceiveQQResponse"))

        assertEquals(false, resolved { module.canShowContentForPlacement("unknown", it) })
        assertTrue((event("OnMinoLinDidError") as String).contains("unknown"))

        page.android.onPlacementReady("""{"tag":"home"}""")
        module.showContentForPlacement("home", """{"a":"b"}""")
        module.sendUserAttributes("""{"age":30}""", "false")
        // The apostrophe comes out escaped as \' inside the single-quoted script argument, and the
        // string "false" becomes a bare false.
        module.setUniqueUserIdentifier("O'Neil")
        page.pumpUntil {
            page.scripts.containsAll(listOf(
                "showContentForPlacement('home', '{\"a\":\"b\"}')",
                "sendUserAttributes('{\"age\":30}', false)",
                "updateCurrentUser('O\\'Neil')"
            ))
        }
        page.android.onMinoLinContentShownForPlacement("""{"tag":"home"}""")
        page.android.onMinoLinContentDismissedForPlacement("""{"tag":"home"}""")
        page.pumpUntil { events.any { it.first == "OnMinoLinContentDismissed" } }
        // The shown event carries the tag as a JSON string, quotes included, while the rewards and
        // question events carry JSON text taken from the callback's payload.
        assertEquals("\"home\"", event("OnMinoLinContentShown"))

        module.putBoolean("useHothLegacyPrefs", true)
        assertTrue(PreferenceManager.getUseHothLegacyPrefs(app))
    }
}
