package com.minolin.tapsdk

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebView
import com.minolin.tapsdk.callback.TRJSInterface
import com.minolin.tapsdk.utils.RemoteEventLogger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Plays the remote orchestrator page, whose script Robolectric's WebView does not run: it calls
 * the `Android` interface the SDK registered on the hidden WebView and answers each
 * evaluateJavascript through ShadowWebView. The liveness probe gets "function" while [alive] (else
 * "undefined"); every other script is recorded in [scripts] and answered with null.
 */
class OrchestratorPage {
    init {
        // Robolectric's active network has no internet capability until it is given one; remote
        // events go to a closed port on this machine.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        RemoteEventLogger.PROD_EVENT_END_POINT = "http://127.0.0.1:9/events"
    }

    var alive = true
    val scripts = mutableListOf<String>()
    private var answered: ValueCallback<String>? = null

    val webView: WebView get() = MinoLin.orchestrator!!.orcaWebView!!
    internal val android: TRJSInterface get() = shadowOf(webView).getJavascriptInterface("Android") as TRJSInterface

    /** Runs the main looper task by task, answering scripts as they come, until [done] holds. */
    fun pumpUntil(millis: Long = 5000, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + millis
        while (true) {
            while (answer()) { }
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out; scripts so far: $scripts" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
    }

    /** The page asks for a new window (window.open), as it does before content is shown. */
    fun requestWindow(): WebView.WebViewTransport {
        val transport = webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, false, message)
        return transport
    }

    private fun answer(): Boolean {
        val shadow = MinoLin.orchestrator?.orcaWebView?.let { shadowOf(it) } ?: return false
        val callback = shadow.lastEvaluatedJavascriptCallback ?: return false
        if (callback === answered) return false
        answered = callback
        val script = shadow.lastEvaluatedJavascript
        if (script == "typeof window.appDidBecomeActive") {
            callback.onReceiveValue(if (alive) "\"function\"" else "\"undefined\"")
        } else {
            scripts += script
            callback.onReceiveValue("null")
        }
        return true
    }
}
