/*
 * Creates and drives a hidden WebView that loads a remote orchestrator page and bridges it to the
 * host app. Construction runs initialize, which builds the WebView, attaches the JavaScript
 * interface and clients, then builds the start URL off the main thread and loads it. The page
 * reports back through the interface, and sdkInitCallback marks the SDK initialized and then
 * either announces readiness or replays queued requests. Every call into the page goes through
 * evaluateJavascript. It first probes the page and, if the page has died, queues the request and
 * restarts. The state holder, the pending queue and the shared headers map are shared by these
 * paths.
 */
package com.minolin.tapsdk.webview

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.minolin.tapsdk.SdkEventDetail
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRJSInterface
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.state.EventType
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PreferenceManager
import com.minolin.tapsdk.storage.SdkFeatureToggleStorage
import com.minolin.tapsdk.utils.ConnectionUtils
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.PlatformUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.net.URLEncoder
import java.util.LinkedList
import java.util.Locale

/**
 * Orchestrator manages the WebView interactions with the MinoLin SDK.
 * It handles the communication between the WebView and the native Android app,
 * specifically in initializing the WebView, managing callbacks, and handling the WebView's lifecycle.
 */
@Suppress("LongParameterList")
class TROrchestrator(
    private val apiToken: String,
    private var userIdentifier: String?,
    internal val applicationContext: Context,
    private var presentationCallback: (message: String) -> Unit,
    private var rewardCallback: TRRewardCallback? = null,
    private var sdkReadyCallback: TRSdkReadyCallback? = null,
    internal var contentCallback: TRContentCallback? = null,
    internal var errorCallback: TRErrorCallback? = null,
    private var tapDataCallback: TRQQDataCallback? = null,
    private val isManualInit: Boolean = false,
    internal val sdkStateHolder: SdkStateHolder,
) {
    /**
     * A script call that could not run because the page was not responding, kept with its result
     * callback so sdkInitCallback can replay or fail it after a restart.
     */
    data class PendingTransaction(
        val message: String,
        val callback: ((String) -> Unit)?,
    )

  /**
   * Read at call time by internalWebViewCallback, so it can be reassigned after the JavaScript
   * interface is built and still receive state changes.
   */
  var webViewCallback: ((trWebViewState: TRWebViewState) -> Unit)? = null
  /**
   * The orchestrator page's WebView. It is set to null only when its render process is gone, which
   * makes checkOrca report false and restart rebuild it through initialize.
   */
  internal var orcaWebView: WebView? = null
  internal var surveyWebView: WebView? = null
  internal var dialogWebView: WebView? = null

  /**
   * Error callbacks used only by onEvaluateJavascriptFailed, picked by whether the failed script
   * text names showContentForPlacement or sendUserAttributes.
   */
  internal var showContentForPlacementErrorCallback: TRErrorCallback? = null
  internal var sendUserAttributesErrorCallback: TRErrorCallback? = null

  private var trjsInterface: TRJSInterface? = null

  /**
   * Set by restart and cleared by sdkInitCallback, so it is true only between a reload request and
   * the page's next init report.
   */
  internal var isRestarting = false
  /**
   * Guarded by the orchestrator's own monitor. evaluateJavascript adds to it and sdkInitCallback
   * drains and clears it, both under that lock.
   */
  internal val pendingTransactions = LinkedList<PendingTransaction>()

  /**
   * Holds the message the page passes when it asks for a new window. restart clears it so a stale
   * window request is not reused after a reload.
   */
  var webViewMessage: Message? = null

  /**
   * A fixed wrapper handed to the JavaScript interface, so changing webViewCallback later needs no
   * re-registration.
   */
  private val internalWebViewCallback: (trWebViewState: TRWebViewState) -> Unit = {
    webViewCallback?.invoke(it)
  }

  /**
   * A fixed wrapper like internalWebViewCallback. It forwards to whatever contentCallback holds at
   * the moment the page reports a placement being shown or dismissed.
   */
  private val internalContentCallback = object : TRContentCallback {
    override fun onMinoLinContentDismissed(placementTag: String) {
      contentCallback?.onMinoLinContentDismissed(placementTag)
    }

    override fun onMinoLinContentShown(placementTag: String) {
      contentCallback?.onMinoLinContentShown(placementTag)
    }
  }

  /**
   * Invoked by the JavaScript interface when the page reports that it has initialized. It takes
   * the page's user identifier so later URL builds use it, marks the state initialized, sends the
   * secret and reports which callbacks exist, each time the page loads. On a first start, with an
   * empty queue, it fires the ready callback. After a restart with queued requests it replays them
   * instead and does not fire the ready callback again.
   */
  private val sdkInitCallback: (TRInitPayload) -> Unit = { trInitPayload: TRInitPayload ->
    if (userIdentifier != trInitPayload.userIdentifier) {
      userIdentifier = trInitPayload.userIdentifier
    }

    sdkStateHolder.state = SdkState.initialized
    isRestarting = false

    sendSdkSecret()
    synchronized(this) {
      // In a lambda, this is the orchestrator instance, so this lock is the same one
      // evaluateJavascript takes when queueing.
      notifyRewardCallbackAvailability(trjsInterface?.rewardCallback)
      notifyQQDataCallbackAvailability(trjsInterface?.qqDataCallback)
      if (pendingTransactions.isEmpty()) {
        sdkReadyCallback?.onMinoLinSdkReady()
      } else {
        // When the toggle is on, each queued script is retried once with restartWhenFail false, so
        // a second failure reports an error instead of looping into another restart. When it is
        // off, every queued request is failed straight away.
        val shouldRetryLastCallback =
                SdkFeatureToggleStorage.isEnabled("retry_last_callback_on_restart")
        pendingTransactions.forEach {
          LogUtils.internal(TAG, "execute pending transaction: $it")

          if (shouldRetryLastCallback) {
            evaluateJavascript(it.message, it.callback, false)
          } else {
            onEvaluateJavascriptFailed(it.message, it.callback)
          }
        }
        // Cleared under the lock only after every entry has been handed on, so a request queued
        // during the replay waits for the lock and is not lost mid-iteration.
        pendingTransactions.clear()

        RemoteEventLogger.postEvent(
                level = 4,
                type = "sdk",
                origin = "TROrchestrator.sdkInitCallback",
                message = "orca restarted success",
                category = "orca_revive",
                subCategory = "revive_success",
        )
      }
    }
  }

  /**
   * Runs initialize during construction, so the WebView exists and its load has been scheduled
   * before the constructor returns.
   */
  init {
    initialize()
  }

  private fun configureWebChromeClient() {
    orcaWebView?.webChromeClient = object : WebChromeClient() {
      // Returning true marks every page console message as handled, so the WebView does not log it
      // itself.
      override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        return true
      }

      // Called only because configureWebView enables multiple windows. Returning true tells the
      // WebView that the app takes charge of the new-window request, which is stored rather than
      // acted on here.
      override fun onCreateWindow(
              view: WebView?,
              isDialog: Boolean,
              isUserGesture: Boolean,
              resultMsg: Message?
      ): Boolean {
        webViewMessage = resultMsg
        return true
      }
    }
  }

  private fun configureWebViewClient() {
    orcaWebView?.webViewClient = object : WebViewClient() {

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        LogUtils.i("TROrchestratorWebView", "Load url: $url")
      }

      // Any failed resource load, not only the main page, reaches the error callback as a network
      // error with the WebView's description.
      override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        val errorDescription = error?.description ?: "Unknown error"
        LogUtils.e(
                "TROrchestratorWebView",
                "onReceivedError: $errorDescription url: ${request?.url} sdk->[${sdkStateHolder.state}]",
        )
        errorCallback?.onMinoLinDidError(
                TRError(
                        TapErrorCodes.NETWORK_ERROR.code,
                        errorDescription.toString()
                )
        )
      }

      // HTTP error statuses are only logged and never reach the error callback.
      override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        LogUtils.e("TROrchestratorWebView", "onReceivedHttpError: $errorResponse")
      }

      // Returning true tells the system the app has handled the lost renderer, so the app process
      // is not killed with it. The old client is swapped out before destroy so this client
      // receives nothing more. The field is then nulled so the next evaluateJavascript sees a dead
      // page and restart builds a fresh WebView.
      override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        RemoteEventLogger.postEvent(
                level = 4,
                type = "sdk",
                origin = "TROrchestrator.configureWebViewClient",
                message = "orca webview received onRenderProcessGone from system to reclaim resources. didCrash: ${detail?.didCrash()}.",
        )
        // Explicitly handle cleanup
        orcaWebView?.apply {
          webViewClient = WebViewClient()
          destroy()
        }
        orcaWebView = null
        return true
      }
    }
  }

  /**
   * Returns null when the user has limited ad tracking or the lookup throws, for example when the
   * service is unavailable. This blocking lookup is why buildURL runs on the IO dispatcher.
   */
  private fun getAdvertisingId(context: Context): String? {
    return try {
      val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
      if (info.isLimitAdTrackingEnabled) {
        null
      } else {
        info.id
      }
    } catch (e: Exception) {
      LogUtils.internal(TAG, "Failed to get advertising ID: $e")
      null
    }
  }

  /**
   * Converts the system screen size from pixels to dp using floats. For example, 1080x2400 px at
   * density 2.0 gives "540.0x1200.0", width first.
   */
  private fun getDisplayDimensions(): String {
    val density = Resources.getSystem().displayMetrics.density
    val heightDp = Resources.getSystem().displayMetrics.heightPixels / density
    val widthDp = Resources.getSystem().displayMetrics.widthPixels / density
    return "" + widthDp + "x" + heightDp
  }

  /**
   * Any Throwable from creating or configuring the WebView marks initialization as failed.
   * resetCallbacks retries on that state. orcaWebView must be assigned before configureWebView,
   * because the clients are attached through that field.
   */
  private fun initialize() {
    try {
      val webView = WebView(applicationContext)
      orcaWebView = webView
      configureWebView(webView)
      loadSDKUrl()
    } catch (e: Throwable) {
      sdkStateHolder.state = SdkState.initialization_failed
      RemoteEventLogger.postEvent(
              level = 4,
              type = "sdk",
              origin = "TROrchestrator.initialize",
              message = "Failed to initialize: ",
              throwable = e,
      )
      errorCallback?.onMinoLinDidError(
              TRError(
                      TapErrorCodes.SERVICE_UNAVAILABLE.code,
                      TapErrorCodes.SERVICE_UNAVAILABLE.errorMessage()
              )
      )
    }
  }

  /**
   * The URL is built on an IO thread because the advertising ID lookup blocks. The online check
   * and loadUrl run on the main thread, where the WebView must be used.
   */
  private fun loadSDKUrl() {
    // build the URL off the main thread, then load it on the main thread
    CoroutineScope(Dispatchers.IO).launch {
      val orcaUrl = buildURL(
        "android",
        "3.3.4",
        PlatformUtils.devPlatform(),
        PlatformUtils.devVersion()
      )

      withContext(Dispatchers.Main) {
        // When offline only the error callback fires, and the state is left as it was, so a later
        // restart or resetCallbacks can try again.
        if (!ConnectionUtils.isOnline(applicationContext)) {
          errorCallback?.onMinoLinDidError(
            TRError(
              TapErrorCodes.NETWORK_ERROR.code,
              TapErrorCodes.NETWORK_ERROR.description
            )
          )
        } else {
          // Set before loading so that evaluateJavascript calls made while the page boots are not
          // treated as a dead page and do not trigger a restart.
          sdkStateHolder.state = SdkState.initializing
          LogUtils.internal(TAG, "orcaUrl: $orcaUrl")
          orcaWebView?.loadUrl(orcaUrl)
        }
      }
    }
  }

  /**
   * Reports a request that could not run. Only scripts naming the two placement or attribute calls
   * get an error callback. The passed callback is never invoked and appears only in the remote
   * log.
   */
  private fun onEvaluateJavascriptFailed(
    message: String,
    callback: ((String) -> Unit)? = null,
    isFirstAndOnlyAttempt: Boolean = true
  ) {
    if (message.contains("showContentForPlacement")) {
      showContentForPlacementErrorCallback?.onMinoLinDidError(
        TRError(
          TapErrorCodes.SERVICE_UNAVAILABLE.code,
          TapErrorCodes.SERVICE_UNAVAILABLE.description
        )
      )
    } else if (message.contains("sendUserAttributes")) {
      sendUserAttributesErrorCallback?.onMinoLinDidError(
        TRError(
          TapErrorCodes.SERVICE_UNAVAILABLE.code,
          TapErrorCodes.SERVICE_UNAVAILABLE.description
        )
      )
    }

    // Only a failed retry, not a first failure, is logged remotely.
    if (!isFirstAndOnlyAttempt) {
      RemoteEventLogger.postEvent(
        level = 4,
        type = "sdk",
        origin = "TROrchestrator.evaluateJavascript",
        message = "2nd attempt failed.  message: [" + message + "]  callback: [" + callback + "]  sdk status: [" + sdkStateHolder.state + "]"
      )
    }
  }

  /** Sets the request headers and builds the orchestrator URL with the device and SDK parameters. */
  internal fun buildURL(
    sdkPlatform: String,
    sdkVersion: String,
    devPlatform: String,
    devVersion: String
  ): String {
    // Besides returning the URL, this fills the shared headers map, so calling it updates the
    // headers used elsewhere.
    val displayDimensions = getDisplayDimensions()

    val useHothLegacyPrefs = PreferenceManager.getUseHothLegacyPrefs(applicationContext)
    val advertisingId = getAdvertisingId(applicationContext)
    val language = Locale.getDefault().language
    val manualInit = if (isManualInit) 1 else 0

    MinoLin.headers["X-SDK-Version"] = sdkVersion
    MinoLin.headers["X-SDK-Platform"] = sdkPlatform
    MinoLin.headers["X-Dev-Version"] = devVersion
    MinoLin.headers["X-Dev-Platform"] = devPlatform
    MinoLin.headers["X-Display-Dimensions"] = displayDimensions
    MinoLin.headers["X-Device-Identifier"] = "$advertisingId"
    MinoLin.headers["X-OS-Version"] = Build.VERSION.SDK_INT.toString()
    MinoLin.headers["X-Device-Name"] = "${Build.MANUFACTURER} ${Build.MODEL}"

    val connectionType: String
    val carrierName: String
    if (applicationContext != null) {
      connectionType = ConnectionUtils.getConnectionType(applicationContext)
      carrierName = ConnectionUtils.getMobileCarrierName(applicationContext)
      MinoLin.headers["X-Connection-Type"] = connectionType
      MinoLin.headers["X-Carrier"] = carrierName
    } else {
      connectionType = ""
      carrierName = ""
    }

    // Generate a timestamp slot (changes every 10 seconds)
    val timeStampSlot = System.currentTimeMillis() / 10000
    val withLegacyPrefs = if (useHothLegacyPrefs) "&env=hoth" else ""

    val baseUrl = if (useHothLegacyPrefs) {
      "https://sdk-orchestrator-hoth.example"
    } else {
      "https://sdk-orchestrator.example"
    }

    // Only the t value sits in the query sent to the server. Everything after # is a fragment that
    // the browser keeps for the page's own script to read.
    // Free-text values are URL-encoded, so an & or # in them does not split or end a parameter.
    val orcaUrl = "$baseUrl/?t=$timeStampSlot/" +
            "#?api_token=${URLEncoder.encode(apiToken, "UTF-8")}" +
            "&connection_type=$connectionType" +
            "&carrier=${URLEncoder.encode(carrierName, "UTF-8")}" +
            "&sdk_platform=$sdkPlatform" +
            "&sdk_version=$sdkVersion" +
            "&dev_platform=$devPlatform" +
            "&dev_version=$devVersion" +
            "&user_identifier=${URLEncoder.encode("$userIdentifier", "UTF-8")}" +
            "&display_dimensions=$displayDimensions" +
            "&device_identifier=$advertisingId" +
            "&locale=$language" +
            "&manual_init=$manualInit" +
            withLegacyPrefs

    return orcaUrl
  }

  /**
   * Sends an SDK event to the page as a JSON string inside a single-quoted script literal. Any
   * exception while building or sending it is swallowed.
   */
  internal fun captureSdkEvent(
          errorDetail: SdkEventDetail,
          eventType: EventType,
          logLevel: LogLevel,
          endSession: Boolean = false,
  ) {
    try {
      val sdkMsgJson = JSONObject(
              mapOf(
                      "message" to errorDetail.message,
                      "class_name" to errorDetail.className,
              )
      ).toString()
      // Enums are passed as ordinals, so the page's mapping depends on their declaration order.
      // Backslashes and single quotes are escaped so that JSON such as "it's" becomes "it\'s" and
      // does not end the literal early, and the JSON's own escapes survive the literal.
      evaluateJavascript(
              "captureSdkEvent(${eventType.ordinal}, ${logLevel.ordinal}, '${
                sdkMsgJson.escapedForSingleQuotes()
              }', $endSession)",
      )
    } catch (e: Exception) {
    }
  }

  /**
   * Treats the page as alive when its global appDidBecomeActive is defined. The result arrives
   * JSON-encoded, for example "\"function\"" or "\"undefined\"", so a substring test is used. A
   * null WebView reports false at once.
   */
  internal fun checkOrca(onOrcaIsOk: (isOk: Boolean) -> Unit) {
    if (orcaWebView != null) {
      orcaWebView!!.evaluateJavascript("typeof window.appDidBecomeActive") { jsResult ->
        LogUtils.internal(TAG, "checkOrca: $jsResult")
        onOrcaIsOk(!jsResult.contains("undefined"))
      }
    } else {
      onOrcaIsOk(false)
    }
  }

  /**
   * Multiple windows and automatic window opening are enabled so the page's window requests reach
   * onCreateWindow. DOM storage is on for the page's script.
   */
  internal fun configureWebView(theWebView: WebView) {
    theWebView.settings.apply {
      javaScriptEnabled = true
      cacheMode = WebSettings.LOAD_DEFAULT
      setSupportMultipleWindows(true)
      domStorageEnabled = true
      javaScriptCanOpenWindowsAutomatically = true
    }

    // The interface receives the fixed internal wrappers and sdkInitCallback, so later callback
    // changes go through the wrappers or resetCallbacks.
    trjsInterface = TRJSInterface(
      rewardCallback = rewardCallback,
      presentationCallback = presentationCallback,
      contentCallback = internalContentCallback,
      webViewCallback = internalWebViewCallback,
      onInitializedCallback = sdkInitCallback,
      onErrorCallback = errorCallback,
      qqDataCallback = tapDataCallback,
    )

    // The page's script reaches the interface as the global object Android.
    theWebView.addJavascriptInterface(
            trjsInterface!!,
            "Android",
    )
    configureWebViewClient()
    configureWebChromeClient()
  }

  /**
   * Runs script in the page on the main thread after a liveness probe. If the page is dead and the
   * SDK is not initializing, the request is queued and a restart begins, or it is failed when
   * restartWhenFail is false. While initializing, a dead-page request is neither run, queued nor
   * failed, and its callback is never invoked.
   */
  internal fun evaluateJavascript(
    message: String,
    callback: ((String) -> Unit)? = null,
    restartWhenFail: Boolean = true
  ) {
    CoroutineScope(Dispatchers.Main).launch {
      checkOrca { isOrcaOk ->
        if (isOrcaOk) {
          orcaWebView?.evaluateJavascript(message) {
            LogUtils.internal(
              TAG,
              "Evaluate JS message: $message   Result -> [$it]"
            )
            callback?.invoke(it)
          }
        } else {
          if (sdkStateHolder.state != SdkState.initializing) {
            LogUtils.internal(TAG, "--- Orca has died x_x !!! ---")

            if (restartWhenFail) {
              RemoteEventLogger.postEvent(
                      level = 4,
                      type = "sdk",
                      origin = "TROrchestrator.evaluateJavascript",
                      message = "request failed. message: [" + message + "] callback: [" + callback + "] sdk status: [" + sdkStateHolder.state + "] restarting orca.",
                      category = "orca_revive",
                      subCategory = "revive_attempt",
              )
              // Queued before restart so that sdkInitCallback finds it when the reloaded page
              // reports init.
              synchronized(this@TROrchestrator) {
                pendingTransactions.add(
                        PendingTransaction(
                                message = message,
                                callback = callback,
                        ),
                )
              }
              restart()
            } else {
              onEvaluateJavascriptFailed(message, callback, false)
            }
          }
        }
      }
    }
  }

  /**
   * Notify orca whether a [TRQQDataCallback] has been registered.
   */
  internal fun notifyQQDataCallbackAvailability(qqDataCallback: TRQQDataCallback? = null) {
    // Routed through the global orchestrator rather than this instance, so the message goes to
    // whichever orchestrator is currently registered there.
    MinoLin.orchestrator?.evaluateJavascript(
      "setCallbackAvailable('qq_data', ${qqDataCallback != null})"
    )
  }

  /**
   * Notify orca whether a [TRRewardCallback] has been registered.
   */
  internal fun notifyRewardCallbackAvailability(rewardCallback: TRRewardCallback? = null) {
    MinoLin.orchestrator?.evaluateJavascript(
      "setCallbackAvailable('reward', ${rewardCallback != null})"
    )
  }

  /** Replaces the callbacks and passes them on to the JavaScript interface.
   */
  internal fun resetCallbacks(
    presentationCallback: (message: String) -> Unit,
    rewardCallback: TRRewardCallback? = null,
    sdkReadyCallback: TRSdkReadyCallback? = null,
    contentCallback: TRContentCallback? = null,
    errorCallback: TRErrorCallback? = null,
    tapDataCallback: TRQQDataCallback? = null
  ) {
    // The fields are replaced first so the values pushed to the interface below are the new ones.
    this.presentationCallback = presentationCallback
    this.rewardCallback = rewardCallback
    this.sdkReadyCallback = sdkReadyCallback
    this.contentCallback = contentCallback
    this.errorCallback = errorCallback
    this.tapDataCallback = tapDataCallback
    trjsInterface?.resetCallbacks(
      rewardCallback = this@TROrchestrator.rewardCallback,
      presentationCallback = this@TROrchestrator.presentationCallback,
      contentCallback = this@TROrchestrator.internalContentCallback,
      webViewCallback = this@TROrchestrator.internalWebViewCallback,
      onInitializedCallback = this@TROrchestrator.sdkInitCallback,
      onErrorCallback = this@TROrchestrator.errorCallback,
      qqDataCallback = this@TROrchestrator.tapDataCallback,
    )

    //reload the URL if the SDK initialization failed for any reason
    if (sdkStateHolder.state == SdkState.initialization_failed) {
      if (orcaWebView != null) {
        applicationContext?.let { loadSDKUrl() }
      } else {
        initialize()
      }
    }
  }

  internal fun resetQQDataCallback(tapDataCallback: TRQQDataCallback? = null) {
    trjsInterface?.resetQQDataCallback(qqDataCallback = tapDataCallback)
  }

  internal fun resetRewardCallback(rewardCallback: TRRewardCallback? = null) {
    trjsInterface?.resetRewardCallback(rewardCallback = rewardCallback)
  }

  /**
   * Does nothing when offline. Queued transactions then stay in the queue until a later successful
   * init.
   */
  internal fun restart() {
    if (ConnectionUtils.isOnline(applicationContext)) {
      // IMPORTANT do NOT set webView to null
      LogUtils.internal(TAG, "--- Restarting Orca ---")
      // Marks the page as unable to respond while it reloads, and puts the state in initializing
      // so that evaluateJavascript stops triggering further restarts.
      MinoLin.orcaCanRespond = false
      sdkStateHolder.state = SdkState.initializing
      isRestarting = true

      // close any open webview
      webViewCallback?.invoke(TRWebViewState.CloseWebView)

      MinoLin.setOrchestratorWebViewCallback(null)
      MinoLin.orchestrator?.webViewMessage = null

      // Reuses the existing WebView and its interface when possible. A null WebView, left by a
      // lost renderer, takes the full initialize path.
      if (orcaWebView != null) {
        loadSDKUrl()
      } else {
        initialize()
      }
    }
  }

  /**
   * Called from sdkInitCallback each time the page reports init, including after restarts.
   */
  internal fun sendSdkSecret() {
    evaluateJavascript("storeSecret('SDK_SECRET_PLACEHOLDER')")
  }

  companion object {
    private const val TAG = "TRLog_OR"
  }
}

/**
 * Escapes backslashes, then single quotes, so the text can stand inside a single-quoted script
 * string and reach the page unchanged; for example, O'Neil becomes O\'Neil.
 */
internal fun String.escapedForSingleQuotes(): String = replace("\\", "\\\\").replace("'", "\\'")
