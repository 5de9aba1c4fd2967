/*
 * Robolectric tests that drive AptActivity against a local test backend serving two campaigns,
 * checking what the Compose screen shows and which session events reach the backend. Each test
 * starts a fresh backend, writes its base address into the manifest meta-data the SDK reads,
 * builds the activity and then polls the semantics tree, idling the main looper between checks,
 * until the expected texts appear. A refresh is made by pausing and resuming the activity, which
 * these tests rely on to load the offers again.
 */
package com.fentavio.appsprize

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import appsprize.AppsPrizeBackend
import com.fentavio.appsprize.service.AppsPrizeInstallReceiver
import com.fentavio.appsprize.ui.AptActivity
import core.AppsPrizeSdk
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AptActivityTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The second campaign has no description or reward config, so only the first yields the
     * description and level lines checked below.
     */
    private val campaigns = """[
        {"id": 1, "app_id": "com.game.one", "app_name": "Game One", "description": "Reach level 5",
         "tracking_url": "https://tracking.example/one", "reward_config": [{"level": 1, "duration": 600, "points": 50}]},
        {"id": 2, "app_id": "com.game.two", "app_name": "Game Two", "tracking_url": "https://tracking.example/two"}
    ]"""
    private lateinit var backend: AppsPrizeBackend

    @Before
    fun startBackend() {
        backend = AppsPrizeBackend(0, campaigns)
    }

    @After
    fun stopBackend() = backend.stop()

    /** The manifest's meta-data, as the package manager holds it. */
    private val manifestMetaData: Bundle
        get() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData

    /**
     * Writes into the package manager's own meta-data bundle, so the SDK finds the address when it
     * reads the manifest.
     */
    private fun pointSdkAtBackend() = manifestMetaData.putString(AppsPrizeSdk.KEY_BASE_URL, backend.baseUrl())

    /**
     * Polls up to 200 times, each time advancing the main looper by 20 ms of fake time and then
     * sleeping 10 ms of real time so background threads can progress; fails naming what if the
     * condition never holds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Depth-first search of the view tree for the Compose host exposing semantics; null when the
     * activity shows no Compose content.
     */
    private fun composeRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) composeRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /** The screen's merged semantics nodes, each with its texts. */
    private fun nodes(activity: AptActivity): List<Pair<SemanticsNode, List<String>>> {
        val out = mutableListOf<Pair<SemanticsNode, List<String>>>()
        fun walk(node: SemanticsNode) {
            // Nodes without a Text property get an empty list, so every node is kept with its
            // children.
            out += node to node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
            node.children.forEach(::walk)
        }
        // Without a Compose root the result is empty, so waitFor simply keeps polling.
        composeRoot(activity.window.decorView)?.let { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    private fun texts(activity: AptActivity) = nodes(activity).flatMap { it.second }

    private fun shownActivity(): ActivityController<AptActivity> {
        pointSdkAtBackend()
        val controller = Robolectric.buildActivity(AptActivity::class.java).setup()
        // Offers arrive asynchronously, so the test waits instead of asserting right after setup.
        waitFor("both offers") { texts(controller.get()).containsAll(listOf("Game One", "Game Two")) }
        return controller
    }

    private fun refresh(controller: ActivityController<AptActivity>) {
        // Pausing and resuming is how these tests make the screen fetch offers again.
        controller.pause().resume()
    }

    @Test
    fun showsTheBackendsOffersAfterResumeAndReportsTheOpenedSession() {
        val activity = shownActivity().get()
        assertTrue(texts(activity).containsAll(listOf("Reach level 5", "Level 1: play 600 s, earn 50 points")))
        waitFor("the opened session at the backend") { backend.sessionEvents().isNotEmpty() }
        // Exactly one event: opening the screen reports "opened" with no app id.
        assertEquals(listOf("""{"event":"opened","app_id":null}"""), backend.sessionEvents())
    }

    @Test
    fun choosingAnOfferOpensItsTrackingAddressAndTheOfferWaitsForInstall() {
        val controller = shownActivity()
        // Picks the clickable node carrying Game Two's text, i.e. the card rather than a plain
        // text child.
        val card = nodes(controller.get()).first { (node, texts) ->
            "Game Two" in texts && node.config.getOrNull(SemanticsActions.OnClick) != null
        }.first
        card.config[SemanticsActions.OnClick].action!!.invoke()

        // Robolectric records the started activity instead of launching it, so the VIEW intent can
        // be checked.
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://tracking.example/two", opened.dataString)
        // The click stored the app as waiting, so the reloaded list shows it flagged.
        refresh(controller)
        waitFor("the waiting offer") { "Waiting for install" in texts(controller.get()) }
    }

    @Test
    fun finishesAtOnceWhenTheSdkIsDisabled() {
        manifestMetaData.remove(AppsPrizeSdk.KEY_BASE_URL)
        // Only create() runs: with no base address the SDK counts as disabled and the activity
        // must finish before any offer loads or session is sent.
        val activity = Robolectric.buildActivity(AptActivity::class.java).create().get()
        assertFalse(AppsPrizeSdk.getInstance(app).isEnabled)
        assertTrue(activity.isFinishing)
        assertTrue(backend.sessionEvents().isEmpty())
    }

    @Test
    fun blockAppsToThisPackageHidesTheAppsOnTheNextRefresh() {
        val controller = shownActivity()
        AppsPrizeInstallReceiver.blockApps(app, app.packageName, listOf("com.game.one"))
        // Idling delivers the broadcast; submitting an empty task and waiting on it is how the
        // test lets earlier work on the SDK executor finish.
        shadowOf(Looper.getMainLooper()).idle()
        AppsPrizeSdk.getInstance(app).taskExecutor().submit {}.get()

        refresh(controller)
        waitFor("Game One gone") { texts(controller.get()).let { "Game One" !in it && "Game Two" in it } }
    }

    @Test
    fun aBroadcastWithAnotherActionBlocksNothing() {
        pointSdkAtBackend()
        app.sendBroadcast(
            Intent("com.fentavio.appsprize.OTHER")
                .setComponent(ComponentName(app, AppsPrizeInstallReceiver::class.java))
                .putStringArrayListExtra("package_names", arrayListOf("com.game.one")),
        )
        shadowOf(Looper.getMainLooper()).idle()
        val sdk = AppsPrizeSdk.getInstance(app)
        sdk.taskExecutor().submit {}.get()

        // Both campaigns come back: a broadcast with an unrelated action stored no blocked app.
        assertEquals(listOf("com.game.one", "com.game.two"), sdk.offersRepository().loadOffers().campaignsOrEmpty.map { it.appId })
    }
}
