/*
 * Robolectric tests of the SDK's singleton entry point, driven through OrchestratorPage, which
 * plays the remote page on the hidden WebView by calling the SDK's JavaScript interface and
 * recording the scripts the SDK evaluates. Callbacks handed to the SDK append to the lists and
 * counter held here, and assertions read them back after pumping the main looper until a condition
 * holds. Most tests start with ready(), which initializes, waits for the initializing state and
 * then reports app init from the page. After each test the SDK is torn down and the log level
 * reset, so no state carries into the next test.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.storage.SdkFeatureToggleStorage
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.TapErrorCodes
import com.minolin.tapsdk.webview.TRContentView
import com.minolin.tapsdk.webview.TRDialogActivity
import com.minolin.tapsdk.webview.TRWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MinoLinTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A fresh page per test; its init block gives the active network internet capability and
     * redirects remote events before the SDK starts.
     */
    private lateinit var page: OrchestratorPage
    private val errors = mutableListOf<TRError>()
    private val rewards = mutableListOf<TRReward>()
    private val questions = mutableListOf<QQPayload>()
    private val shown = mutableListOf<String>()
    /**
     * Counts ready callbacks, so a second initialize can be seen reporting ready again.
     */
    private var readyCount = 0
    private val onError = TRErrorCallback { errors += it }
    private val rewardCallback = object : TRRewardCallback {
        override fun onMinoLinDidReceiveRewards(rewards: List<TRReward>) { this@MinoLinTest.rewards += rewards }
    }
    private val qqCallback = object : TRQQDataCallback {
        override fun onQuickQuestionDataReceived(data: QQPayload) { questions += data }
    }
    private val contentCallback = object : TRContentCallback {
        override fun onMinoLinContentShown(placementTag: String) { shown += placementTag }
        // Dismissals are recorded with a leading "-", so one list keeps the order of shown and
        // dismissed tags.
        override fun onMinoLinContentDismissed(placementTag: String) { shown += "-$placementTag" }
    }

    @Before
    fun online() {
        page = OrchestratorPage()
    }

    @After
    fun cleanUp() {
        MinoLin.quitAndCleanup()
        LogUtils.currentLogLevel = LogLevel.ERROR
    }

    /**
     * Passes every callback this test records into.
     */
    private fun initialize() = MinoLin.initialize(
        "token", "user", app, rewardCallback, onError, { readyCount++ }, qqCallback
    )

    private fun ready() {
        initialize()
        page.pumpUntil { MinoLin.isInitializing() }
        // The page reports init only once the SDK is initializing; the first test checks the log
        // level the SDK takes from this message.
        page.android.onAppInitialized("""{"userIdentifier":"user","logLevel":-1}""")
        page.pumpUntil { readyCount == 1 }
    }

    private fun show(tag: String, parent: Activity? = null) {
        // The placement is reported ready first, since the SDK refuses unknown tags.
        page.android.onPlacementReady("""{"tag":"$tag"}""")
        MinoLin.showContentForPlacement(tag, contentCallback, hashMapOf<String, Any>("a" to 1), onError, parent)
        // The parameters are serialized to JSON and passed as the second script argument, e.g.
        // {"a":1}.
        page.pumpUntil { page.scripts.contains("showContentForPlacement('$tag', '{\"a\":1}')") }
    }

    private fun startedActivity(): Intent {
        var intent: Intent? = null
        // Keeps pumping until the SDK has started an activity, then returns its intent.
        page.pumpUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun initializeReachesReadyWhenThePageReportsInit() {
        ready()
        assertTrue(MinoLin.isReady())
        // The start URL carries the token after "#", in its fragment.
        assertTrue(shadowOf(page.webView).lastLoadedUrl.contains("#?api_token=token"))
        assertTrue(page.scripts.contains("storeSecret('SDK_SECRET_PLACEHOLDER')"))
        assertTrue(page.scripts.contains("setCallbackAvailable('reward', true)"))
        assertEquals(LogLevel.INFO, LogUtils.currentLogLevel)
        assertEquals(emptyList<TRError>(), errors)
    }

    @Test
    fun secondInitializeReportsReadyAtOnceAndReusesTheOrchestrator() {
        ready()
        val orchestrator = MinoLin.orchestrator
        // A second initialize after ready must call the ready callback again without building a
        // new orchestrator.
        initialize()
        page.pumpUntil { readyCount == 2 }
        assertSame(orchestrator, MinoLin.orchestrator)
    }

    @Test
    fun initializeReportsTimeoutWhenThePageNeverReportsInit() {
        initialize()
        // Waits up to 25 s of real time, well past the default 5 s, for the SDK's own init timeout
        // to report.
        page.pumpUntil(25000) { errors.isNotEmpty() }
        assertEquals(TapErrorCodes.INITIALIZATION_TIMEOUT.code, errors.single().code)
        assertFalse(MinoLin.isReady())
        assertEquals(0, readyCount)
    }

    @Test
    fun canShowContentForPlacementRefusesBeforeInitOfflineAndForAnUnknownTag() {
        // Before initialization the check fails with NOT_INITIALIZED.
        assertFalse(MinoLin.canShowContentForPlacement("home", onError))
        assertEquals(TapErrorCodes.NOT_INITIALIZED.code, errors.last().code)

        ready()
        assertFalse(MinoLin.canShowContentForPlacement("unknown", onError))
        // An unknown tag reports the error PlacementStorage holds for it.
        assertEquals(PlacementStorage.getPlacementByTag("unknown").error, errors.last())
        page.android.onPlacementReady("""{"tag":"home"}""")
        assertTrue(MinoLin.canShowContentForPlacement("home", onError))

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Removing the active network makes the same ready placement fail with NETWORK_ERROR.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(MinoLin.canShowContentForPlacement("home", onError))
        assertEquals(TapErrorCodes.NETWORK_ERROR.code, errors.last().code)
    }

    @Test
    fun showContentOpensTRWebViewActivityThatThePageCloses() {
        ready()
        // The page opens a window first; the SDK is expected to use that window's WebView as its
        // survey view.
        val window = page.requestWindow()
        show("home")
        // A configuration with a webview section leads to TRWebViewActivity.
        page.android.presentContentWithConfiguration("""{"webview":{}}""")
        // Robolectric does not launch started activities, so the test builds one from the recorded
        // intent.
        val activity = Robolectric.buildActivity(TRWebViewActivity::class.java, startedActivity()).setup().get()
        assertSame(window.webView, MinoLin.orchestrator!!.surveyWebView)

        page.android.onMinoLinContentShownForPlacement("""{"tag":"home"}""")
        // closeWebView from the page must finish the activity; only the shown callback has fired,
        // so shown holds just "home".
        page.android.closeWebView("")
        page.pumpUntil { activity.isFinishing }
        assertEquals(listOf("home"), shown)
    }

    @Test
    fun showContentOpensTRDialogActivityFollowingThePage() {
        ready()
        page.requestWindow()
        show("home")
        page.android.presentContentWithConfiguration("""{"portrait":{"dimensions":{"height":200}}}""")
        val intent = startedActivity()
        assertEquals(TRDialogActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(TRDialogActivity::class.java, intent).setup().get()
        val webView = MinoLin.orchestrator!!.dialogWebView!!
        val density = activity.resources.displayMetrics.density
        // Configured heights are dp: 200 becomes 200 × density pixels, e.g. 400 at density 2.0.
        assertEquals((200 * density).toInt(), webView.layoutParams.height)

        // The page can resize the dialog and reveal its abandon button.
        page.android.updateWebViewDimensions("""{"height":120}""")
        page.android.showAbandonButton("")
        page.pumpUntil { webView.layoutParams.height == (120 * density).toInt() }
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val abandon = (content as TRContentView).abandonButton
        page.pumpUntil { abandon.visibility == View.VISIBLE }
        // Clicking abandon finishes the dialog activity and clears the orchestrator's dialog
        // WebView.
        abandon.performClick()
        page.pumpUntil { activity.isFinishing }
        assertNull(MinoLin.orchestrator!!.dialogWebView)
    }

    @Test
    fun showContentWithAParentActivityOpensTRDialogNonActivity() {
        ready()
        // With a parent activity the SDK shows a dialog over it instead of starting an activity.
        val parent = Robolectric.buildActivity(Activity::class.java).setup().get()
        show("home", parent)
        page.android.presentContentWithConfiguration("""{"navigationBar":{"show":1}}""")
        page.pumpUntil { MinoLin.trDialogNonActivity != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(MinoLin.orchestrator!!.dialogWebView)

        // closeWebView dismisses that dialog and clears the SDK's reference to it.
        page.android.closeWebView("")
        page.pumpUntil { MinoLin.trDialogNonActivity == null }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sendUserAttributesFailsWithoutUserIdentifierAndSendsEscapedJsonWithOne() {
        // Before init there is no user identifier, so sending attributes fails at once.
        MinoLin.sendUserAttributes(hashMapOf("name" to "O'Neil"), true, onError)
        assertEquals(TapErrorCodes.MISSING_USER_IDENTIFIER.code, errors.single().code)

        ready()
        MinoLin.sendUserAttributes(hashMapOf("name" to "O'Neil"), true, onError)
        // The apostrophe is escaped as \' so the JSON fits inside the single-quoted script
        // argument.
        page.pumpUntil { page.scripts.contains("sendUserAttributes('{\"name\":\"O\\'Neil\"}', true)") }
        // the JSON's own escapes are kept through the script literal
        MinoLin.sendUserAttributes(hashMapOf("path" to "C:\\dir \"x\""), false, onError)
        // The value C:\dir "x" becomes C:\\dir \"x\" in JSON, and every backslash doubles again in
        // the single-quoted script text.
        page.pumpUntil { page.scripts.contains("""sendUserAttributes('{"path":"C:\\\\dir \\"x\\""}', false)""") }
    }

    @Test
    fun manualInitializationSendsTheInitialAttributesEscaped() {
        // With initOptions the start URL asks for manual init, and the initial attributes go out
        // only after the page reports it is ready to initialize.
        MinoLin.initialize("token", "user", app, errorCallback = onError, sdkReadyCallback = { },
            initOptions = TapInitOptions(mapOf("path" to "C:\\dir")))
        page.pumpUntil { MinoLin.isInitializing() }
        assertTrue(shadowOf(page.webView).lastLoadedUrl.contains("&manual_init=1"))
        page.android.onReadyToInitialize("")
        // The backslash of the initial attribute is doubled twice, as in sendUserAttributes.
        page.pumpUntil { page.scripts.contains("""sendUserAttributes('{"path":"C:\\\\dir"}', false)""") }
    }

    @Test
    fun showContentForPlacementEscapesTheTagAndParameters() {
        ready()
        page.android.onPlacementReady("""{"tag":"it's"}""")
        MinoLin.showContentForPlacement("it's", contentCallback, hashMapOf<String, Any>("q" to "O'Neil"), onError)
        // Apostrophes are escaped in both the tag and the parameter values; with no backslashes
        // nothing else is doubled.
        page.pumpUntil { page.scripts.contains("""showContentForPlacement('it\'s', '{"q":"O\'Neil"}')""") }
    }

    @Test
    fun startUrlCarriesTheUserIdentifierEncoded() {
        MinoLin.initialize("token", "a&b c#1", app, errorCallback = onError, sdkReadyCallback = { })
        page.pumpUntil { MinoLin.isInitializing() }
        // The identifier is form-encoded: "&" becomes %26, space becomes +, "#" becomes %23, so it
        // cannot split the query or start a fragment.
        assertTrue(shadowOf(page.webView).lastLoadedUrl.contains("&user_identifier=a%26b+c%231&"))
    }

    @Test
    fun onlyTheLastOfRepeatedCallsWaitingForThePageRuns() {
        initialize()
        page.pumpUntil { MinoLin.isInitializing() }
        // These calls come before the page reports init, so they wait; each later call cancels the
        // one waiting before it.
        MinoLin.setUserIdentifier("first")
        MinoLin.setUserIdentifier("second")
        // the cancelled first call has ended before the third call comes
        Thread.sleep(500)
        MinoLin.setUserIdentifier("third")
        page.android.onAppInitialized("""{"userIdentifier":"third"}""")
        page.pumpUntil { page.scripts.contains("updateCurrentUser('third')") }
        // Pumps 500 ms more so that a cancelled call replaying its update would be caught.
        val end = System.currentTimeMillis() + 500
        page.pumpUntil { System.currentTimeMillis() > end }
        // Only one updateCurrentUser script ran, for the last identifier.
        assertEquals(listOf("updateCurrentUser('third')"), page.scripts.filter { it.startsWith("updateCurrentUser") })
    }

    @Test
    fun pageMessagesReachTheirCallbacksAndStores() {
        ready()
        val js = page.android
        // One message per page handler; the pump below lets those that post to the main thread
        // reach their callbacks.
        js.onMinoLinDidReceiveRewards("""{"rewards":[{"placementTag":"home","currencyName":"coins","rewardAmount":5}]}""")
        js.onMinoLinDataReceived("""{"type":"quick_questions","payload":{"question":"Age?","answer":"30"}}""")
        js.onMinoLinDidError("page failed")
        js.onPlacementReady("""{"tag":"a"}""")
        js.onPlacementReady("""{"tag":"b"}""")
        js.onPlacementUnavailable("""{"tag":"a"}""")
        // An unavailable placement without an error gets SERVICE_UNAVAILABLE; one with an error
        // keeps its code and message.
        js.onPlacementUnavailable("""{"tag":"b","error":{"code":7,"message":"capped"}}""")
        js.onSetSdkToggles("""[{"name":"x","enabled":true},{"name":"y","enabled":false}]""")
        js.onStoreSecurityHash("""{"placementTag":"home","hash":"abc"}""")
        page.pumpUntil { rewards.isNotEmpty() && questions.isNotEmpty() && errors.isNotEmpty() }

        assertEquals(listOf(TRReward("home", "coins", 5.0)), rewards)
        assertEquals(QQPayload(question = "Age?", answer = "30"), questions.single())
        // A plain error string arrives with code 0.
        assertEquals(TRError(0, "page failed"), errors.single())
        assertEquals(TapErrorCodes.SERVICE_UNAVAILABLE.code, PlacementStorage.getPlacementByTag("a").error!!.code)
        assertEquals(TRError(7, "capped"), PlacementStorage.getPlacementByTag("b").error)
        assertTrue(SdkFeatureToggleStorage.isEnabled("x"))
        assertFalse(SdkFeatureToggleStorage.isEnabled("y"))
        assertEquals("abc", MinoLin.securityHashes["home"]!!.hash)
    }

    /** The page dies before a queued showContentForPlacement script; the SDK restarts it. */
    private fun restartWithAQueuedScript(retryToggle: Boolean) {
        ready()
        // This toggle decides whether a script still queued when the page restarts is replayed or
        // failed.
        page.android.onSetSdkToggles("""[{"name":"retry_last_callback_on_restart","enabled":$retryToggle}]""")
        page.android.onPlacementReady("""{"tag":"home"}""")
        // From here the liveness probe answers "undefined", so the SDK takes the page for dead.
        page.alive = false
        // stands for the current load, so the restart's reload is seen before the page reports init
        page.webView.loadUrl("about:blank")
        // This call finds the page dead, queues its script and starts a restart.
        MinoLin.showContentForPlacement("home", errorCallback = onError)
        // Waits for the restart's reload to replace about:blank before reviving the page.
        page.pumpUntil { MinoLin.isInitializing() && shadowOf(page.webView).lastLoadedUrl != "about:blank" }
        page.alive = true
        // Cleared so the assertions see only scripts run after the restarted page reports init.
        page.scripts.clear()
        page.android.onAppInitialized("""{"userIdentifier":"user"}""")
    }

    @Test
    fun deadPageIsRestartedAndTheQueuedScriptReplayed() {
        restartWithAQueuedScript(retryToggle = true)
        // The queued call had no parameters, so its second argument is empty.
        page.pumpUntil { page.scripts.contains("showContentForPlacement('home', '')") }
        // the reloaded page is told again which callbacks exist
        page.pumpUntil { page.scripts.contains("setCallbackAvailable('reward', true)") }
        assertTrue(MinoLin.isReady())
        // Ready fired once only: a restart does not call the ready callback again.
        assertEquals(1, readyCount)
    }

    @Test
    fun queuedScriptFailsAfterRestartWithoutTheRetryToggle() {
        restartWithAQueuedScript(retryToggle = false)
        page.pumpUntil { errors.isNotEmpty() }
        // Without the toggle the queued call fails with SERVICE_UNAVAILABLE and its script never
        // runs.
        assertEquals(TapErrorCodes.SERVICE_UNAVAILABLE.code, errors.single().code)
        assertFalse(page.scripts.contains("showContentForPlacement('home', '')"))
    }

    @Test
    fun screenOnRestartsADeadPage() {
        ready()
        page.alive = false
        // A screen-on broadcast makes the SDK probe the page and, finding it dead, start
        // initializing again.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        page.pumpUntil { MinoLin.isInitializing() }
    }
}
