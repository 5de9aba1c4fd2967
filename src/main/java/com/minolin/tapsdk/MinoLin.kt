/*
 * Serves as the process-wide entry point of the SDK: it holds shared state, creates or reuses one
 * TROrchestrator, and turns public calls into JavaScript that the orchestrator evaluates.
 * initialize always does its setup on the main thread. It starts a 20-second timer and wraps the
 * caller's ready and error callbacks in internal listeners, so the first outcome (ready, error or
 * timeout) sets initializationResponseReceived. Calls that need the orchestrator's script side to
 * be answering go through executeOrcaReadyTask, which polls orcaCanRespond for up to 20 seconds.
 * When the orchestrator hands back a configuration, presentationCallback decodes it and chooses
 * between a full web view activity, a dialog inside a parent activity, or a dialog activity.
 * quitAndCleanup undoes all of this and returns the state to not_started_yet.
 */
package com.minolin.tapsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Message
import androidx.lifecycle.ProcessLifecycleOwner
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.OfferEventConfiguration
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.configuration.TRConfiguration
import com.minolin.tapsdk.receiver.ScreenONReceiver
import com.minolin.tapsdk.state.SdkState
import com.minolin.tapsdk.state.SdkStateHolder
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.utils.ConnectionUtils
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import com.minolin.tapsdk.utils.TapErrorCodes
import com.minolin.tapsdk.webview.TRDialogActivity
import com.minolin.tapsdk.webview.TRDialogNonActivity
import com.minolin.tapsdk.webview.TROrchestrator
import com.minolin.tapsdk.webview.TRWebViewActivity
import com.minolin.tapsdk.webview.escapedForSingleQuotes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.lang.ref.WeakReference

object MinoLin {
    /**
     * Created once by configure and reused by later initialize calls. It is set back to null only
     * by quitAndCleanup, so every use here goes through a null-safe call.
     */
    internal var orchestrator: TROrchestrator? = null
    /**
     * Empty until initialize or setUserIdentifier sets it; sendUserAttributes refuses to run while
     * it is empty.
     */
    internal var userIdentifier = ""
    /**
     * No-op defaults, so the internal listeners can call these before initialize has stored the
     * caller's callbacks.
     */
    private var userErrorListener: TRErrorCallback = TRErrorCallback { }
    private var userSdkReadyListener: TRSdkReadyCallback = TRSdkReadyCallback { }
    /**
     * Holds the dialog shown inside a caller-supplied activity; the close lambda given in
     * startDialogActivity clears it.
     */
    internal var trDialogNonActivity: TRDialogNonActivity? = null
    /**
     * Application context, stored before any thread hop in initialize. It is used for connectivity
     * checks and to start activities, and quitAndCleanup sets it to null.
     */
    internal var application: Context? = null
    internal var currentPlacement: TRPlacement? = null

    // Offer Configuration
    private var currentOfferConfiguration: TRConfiguration? = null
    /**
     * Raw JSON of the last presentation configuration, kept so it can be passed unchanged to
     * TRWebViewActivity.
     */
    private var configurationString: String = ""
    /**
     * The per-orientation configurations are filled only when the configuration has no webview
     * section; presentationCallback clears both first.
     */
    private var portraitConfiguration: TRConfiguration? = null
    private var landscapeConfiguration: TRConfiguration? = null
    /**
     * One instance is registered as activity lifecycle callbacks, as component callbacks and as a
     * process lifecycle observer, so quitAndCleanup can remove the same object from all three.
     */
    private val lifecycleObserver = TRAppLifecycleObserver()
    internal var securityHashes: MutableMap<String, SecurityHash> = mutableMapOf()

    /**
     * Shared with the orchestrator, so state changes made there are seen by isReady,
     * canShowContentForPlacement and the wait loops here.
     */
    private val sdkStateHolder = SdkStateHolder()
    /**
     * Set true by onOrcaCanRespond and false on initialization failure or quitAndCleanup;
     * executeOrcaReadyTask waits on it.
     */
    internal var orcaCanRespond = false
    /**
     * Weak, so a parent activity passed to showContentForPlacement is not kept alive by this
     * singleton.
     */
    private var activityWeakReference: WeakReference<Activity>? = null
    internal var initOptions: TapInitOptions? = null

    /**
     * ignoreUnknownKeys lets configuration payloads with extra fields still decode into
     * TRConfiguration and OfferEventConfiguration.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Filled by configure and setUserIdentifier with the API token and the current user
     * identifier.
     */
    internal val headers = HashMap<String, String>()
    /**
     * Holds at most one pending job per task name; all reads and writes happen inside synchronized
     * blocks on this object.
     */
    private val jobMap = HashMap<String, Job>()

    private var initializationTimerJob: Job? = null

    /**
     * Passed to the orchestrator in place of the caller's error callback. If no outcome has
     * arrived yet, the error marks initialization failed, closes the orcaCanRespond gate and stops
     * the timer. Every error, including later ones, is then forwarded to the caller on the main
     * thread. A throwing caller callback is reported through RemoteEventLogger and does not
     * propagate.
     */
    private val internalErrorListener = TRErrorCallback { error ->
        if (!initializationResponseReceived) {
            initializationResponseReceived = true
            sdkStateHolder.state = SdkState.initialization_failed
            orcaCanRespond = false
            initializationTimerJob?.cancel()
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                userErrorListener.onMinoLinDidError(error)
            } catch (t: Throwable) {
                RemoteEventLogger.postEvent(
                    level = 4,
                    type = "sdk",
                    origin = "MinoLin.onMinoLinDidError",
                    message = "userErrorCallback failed. error: " + error.code + " internal state: " + sdkStateHolder.state,
                    throwable = t
                )
            }
        }
    }

    /**
     * Only the first ready signal after each initialize call is forwarded. Later signals find
     * initializationResponseReceived already true and are dropped, and the timeout can no longer
     * fire for this attempt.
     */
    private val internalSdkReadyListener = TRSdkReadyCallback {
        if (!initializationResponseReceived) {
            initializationResponseReceived = true
            initializationTimerJob?.cancel()

            CoroutineScope(Dispatchers.Main).launch {
                try {
                    userSdkReadyListener.onMinoLinSdkReady()
                } catch (t: Throwable) {
                    RemoteEventLogger.postEvent(
                        level = 4,
                        type = "sdk",
                        origin = "MinoLin.onMinoLinSdkReady",
                        message = "userSdkReadyCallback failed. internal state: " + sdkStateHolder.state,
                        throwable = t
                    )
                }
            }
        }
    }

    /**
     * Reset to false at the start of each initializeOnMainThread; the first of ready, error or
     * timeout sets it to true.
     */
    private var initializationResponseReceived = false

    fun initialize(
        apiToken: String,
        userIdentifier: String,
        activity: Activity,
        rewardCallback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqDataCallback: TRQQDataCallback? = null,
        initOptions: TapInitOptions? = null
    ) {
        // The activity is used only as a Context, and the other overload keeps only its
        // application context.
        initialize(
            apiToken,
            userIdentifier,
            activity as Context,
            rewardCallback,
            errorCallback,
            sdkReadyCallback,
            qqDataCallback,
            initOptions
        )
    }

    fun initialize(
        apiToken: String,
        userIdentifier: String,
        context: Context,
        rewardCallback: TRRewardCallback? = null,
        errorCallback: TRErrorCallback,
        sdkReadyCallback: TRSdkReadyCallback,
        qqDataCallback: TRQQDataCallback? = null,
        initOptions: TapInitOptions? = null
    ) {
        // Stored synchronously, so checks that run before the main-thread setup already see a
        // context.
        application = context.applicationContext

        // Setup runs inline when called on the main thread. Otherwise it is posted through a
        // Main-dispatcher coroutine, and this call returns before setup happens.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initializeOnMainThread(
                apiToken,
                userIdentifier,
                context.applicationContext,
                rewardCallback,
                errorCallback,
                sdkReadyCallback,
                qqDataCallback,
                initOptions
            )
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                initializeOnMainThread(
                    apiToken,
                    userIdentifier,
                    context.applicationContext,
                    rewardCallback,
                    errorCallback,
                    sdkReadyCallback,
                    qqDataCallback,
                    initOptions
                )
            }
        }
    }

    fun showContentForPlacement(
        tag: String,
        contentListener: TRContentCallback? = null,
        customParameters: HashMap<String, Any>? = null,
        errorListener: TRErrorCallback
    ) {
        // Passes no parent activity, so a dialog presentation falls back to TRDialogActivity.
        showContentForPlacement(tag, contentListener, customParameters, errorListener, null)
    }

    @Deprecated("The application parameter is not used; call showContentForPlacement without it.")
    fun showContentForPlacement(
        tag: String,
        application: Application,
        contentListener: TRContentCallback? = null,
        customParameters: HashMap<String, Any>? = null,
        errorListener: TRErrorCallback
    ) {
        // Forwards without the application; the context stored by initialize is used instead.
        showContentForPlacement(tag, contentListener, customParameters, errorListener)
    }

    fun showContentForPlacement(
        tag: String,
        contentCallback: TRContentCallback? = null,
        customParameters: HashMap<String, Any>? = null,
        errorCallback: TRErrorCallback,
        optionalParentActivity: Activity? = null
    ) {
        // Fail fast if SDK isn't initialized or no internet connection
        if (!canShowContentForPlacement(tag, errorCallback)) { return }

        // The first check reports obvious failures on the caller's thread. The wait below lasts at
        // most 20 seconds while initialization is still in progress.
        CoroutineScope(Dispatchers.Default).launch {
            if (sdkStateHolder.state == SdkState.initializing) {
                waitWhileInitializing()
            }

            withContext(Dispatchers.Main) {
                // Checked again because the state, connectivity or placement may have changed
                // during the wait.
                if (!canShowContentForPlacement(tag, errorCallback)) { return@withContext }

                // Callbacks and the parent activity are stored before the script call. The
                // presentation arrives later through presentationCallback, which reads them.
                orchestrator?.let {
                    it.contentCallback = contentCallback
                    it.showContentForPlacementErrorCallback = errorCallback
                    // Passing no activity clears any earlier one, so startDialogActivity then uses
                    // TRDialogActivity.
                    activityWeakReference = optionalParentActivity?.let { activity -> WeakReference(activity) }
                    currentPlacement = PlacementStorage.getPlacementByTag(tag)

                    // With tag home and params {a=1}, the script is
                    // showContentForPlacement('home', '{"a":1}'). With no params, the second
                    // argument is an empty string. Both are escaped for single-quoted strings.
                    val escapedTag = tag.escapedForSingleQuotes()
                    val escapedParams = (customParameters?.let { params -> JSONObject(params).toString() } ?: "").escapedForSingleQuotes()
                    it.evaluateJavascript(
                        "showContentForPlacement('${escapedTag}', '${escapedParams}')"
                    )
                }
            }
        }
    }

    /**
     * True only when a parent activity was given, is still reachable and is not destroyed; false
     * when none was given.
     */
    private fun activityIsValid(): Boolean {
        activityWeakReference?.let {
            return it.get() != null && it.get()?.isDestroyed == false
        }
        return false
    }

    private fun configure(
        apiToken: String,
        userIdentifier: String,
        applicationContext: Context,
        rewardListener: TRRewardCallback? = null,
        errorListener: TRErrorCallback,
        sdkReadyListener: TRSdkReadyCallback,
        quickQuestionListener: TRQQDataCallback? = null
    ) {
        // Headers are updated on every call, so a repeated initialize with a new token or user
        // replaces the old values.
        headers["X-Api-Token"] = apiToken
        headers["X-User-Identifier"] = userIdentifier

        // A second initialize rewires the existing orchestrator's callbacks instead of building a
        // new one. Its web views and loaded state are kept, and the sdkStateHolder stays shared
        // with it.
        when {
            orchestrator != null -> {
                orchestrator!!.resetCallbacks(
                    presentationCallback = ::presentationCallback,
                    rewardCallback = rewardListener,
                    sdkReadyCallback = sdkReadyListener,
                    errorCallback = errorListener,
                    tapDataCallback = quickQuestionListener
                )
            }

            else -> {
                // hasUserAttributes reads initOptions, which initializeOnMainThread sets before it
                // calls configure.
                orchestrator = TROrchestrator(
                    apiToken,
                    userIdentifier,
                    applicationContext,
                    presentationCallback = ::presentationCallback,
                    rewardCallback = rewardListener,
                    sdkReadyCallback = sdkReadyListener,
                    errorCallback = errorListener,
                    tapDataCallback = quickQuestionListener,
                    isManualInit = (initOptions?.userAttributes) != null,
                    sdkStateHolder = sdkStateHolder
                )
            }
        }
    }

    // region sendUserAttributes
    fun sendUserAttributes(userAttributes: HashMap<String, Any>, clearPreviousAttributes: Boolean? = false, errorCallback: TRErrorCallback) {
        // The map is converted to JSON before the identifier check, so the conversion happens even
        // when the call is rejected.
        val attributes = JSONObject(userAttributes)

        // Fails at once, on the caller's thread, with MISSING_USER_IDENTIFIER while no identifier
        // has been set.
        if (userIdentifier.isEmpty()) {
            val error = TapErrorCodes.MISSING_USER_IDENTIFIER
            LogUtils.e(
                "TRLog",
                error.errorMessage()
            )
            errorCallback.onMinoLinDidError(TRError(error.code, error.errorMessage()))
            return
        }

        // Backslashes and single quotes are escaped because the JSON is embedded in a
        // single-quoted script argument; for example, {name=O'Neil} becomes {"name":"O\'Neil"}.
        val userAttributesJson = attributes.toString().escapedForSingleQuotes()
        LogUtils.internal(
            "TRLog",
            "Sending user attributes: ${userAttributesJson}"
        )

        // Queued under a fixed name, so a second call made before the gate opens cancels the
        // first, and only the newest attributes are sent.
        executeOrcaReadyTask("sendUserAttributes") {
            // If the flag has dropped again after the wait, the caller gets NOT_INITIALIZED on the
            // main thread. A throwing callback is logged remotely.
            if (orcaCanRespond) {
                orchestrator?.let {
                    it.sendUserAttributesErrorCallback = errorCallback

                    it.evaluateJavascript(
                        "sendUserAttributes('${userAttributesJson}', " + clearPreviousAttributes + ")"
                    )
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val error = TapErrorCodes.NOT_INITIALIZED
                        errorCallback.onMinoLinDidError(TRError(error.code, error.description))
                    } catch (t: Throwable) {
                        RemoteEventLogger.postEvent(
                            level = 4,
                            type = "sdk",
                            origin = "MinoLin.sendUserAttributes",
                            message = "exception occurred. internal state: " + sdkStateHolder.state,
                            throwable = t
                        )

                    }
                }
            }
        }
    }

    /**
     * Runs a task once the orchestrator's script side can respond, with at most one pending job
     * per name. The task is skipped silently when the wait ends without the gate opening, for
     * example after 20 seconds or when offline.
     */
    private fun executeOrcaReadyTask(jobName: String, orcaReadyTask: () -> Unit) {
        // The lock makes cancel, remove and insert for a name atomic against other callers and
        // against the job's own cleanup.
        synchronized(this@MinoLin) {
            // If a similar job was running, cancel it
            jobMap[jobName]?.let {
                if (it.isActive) {
                    it.cancel()
                    LogUtils.internal(
                        "TRLog",
                        "job: [$it] -> $jobName was cancelled; replaced by new job. orcaCanRespond: $orcaCanRespond"
                    )
                }

                jobMap.remove(jobName)
            }

            // Declared before it is assigned, so the coroutine body can log its own Job.
            var job: Job? = null
            job = CoroutineScope(Dispatchers.Default).launch {
                try {
                    waitUntilOrcaCanRespond()
                    LogUtils.internal(
                        "TRLog",
                        "job: [$job] -> $jobName waited for orca. orcaCanRespond: $orcaCanRespond"
                    )

                    // Checked again after the wait, because the wait also returns on timeout or
                    // when offline.
                    if (orcaCanRespond) {
                        orcaReadyTask()
                    }

                    LogUtils.internal(
                        "TRLog",
                        "job: [$job] -> $jobName completed. orcaCanRespond: $orcaCanRespond"
                    )
                } catch (t: Throwable) {
                    // Any throwable from the wait or the task is only logged remotely, so the
                    // cleanup below still runs.
                    RemoteEventLogger.postEvent(
                        level = 4,
                        type = "sdk",
                        origin = "MinoLin.executeOrcaReadyTask",
                        message = "job: [${jobName}] exception. sdkState: [${sdkStateHolder.state}]",
                        throwable = t
                    )
                }

                // Removes the entry for its name under the same lock used to insert it, unless a
                // newer job has replaced it.
                synchronized(this@MinoLin) {
                    if (jobMap[jobName] === job) jobMap.remove(jobName)
                    LogUtils.internal(
                        "TRLog",
                        "job:[$job] -> $jobName removed from cache. orcaCanRespond: $orcaCanRespond"
                    )
                }
            }

            // Stored after launch. Because the lock is held, the coroutine's own cleanup cannot
            // remove the entry before it is inserted.
            jobMap[jobName] = job
            LogUtils.internal(
                "TRLog",
                "running job:[$job] -> $jobName orcaCanRespond: $orcaCanRespond"
            )
        }
    }
    // endregion sendUserAttributes

    private fun initializeOnMainThread(
        apiToken: String,
        userIdentifier: String,
        context: Context,
        rewardListener: TRRewardCallback? = null,
        errorListener: TRErrorCallback,
        sdkReadyListener: TRSdkReadyCallback,
        quickQuestionListener: TRQQDataCallback? = null,
        initOptions: TapInitOptions? = null
    ) {
        // Cleared first, so the internal listeners and the new timer treat this call as waiting
        // for a fresh outcome.
        initializationResponseReceived = false

        // initOptions must be set before configure, which reads it when it builds a new
        // orchestrator.
        MinoLin.initOptions = initOptions
        MinoLin.userIdentifier = userIdentifier
        userErrorListener = errorListener
        userSdkReadyListener = sdkReadyListener

        // The timer starts on every call. In the initialized case it is cancelled a few lines
        // later.
        startTimerTask()

        // An initialized SDK only swaps the reward and quick-question callbacks and reports ready
        // at once. An initializing SDK waits on the running attempt. Otherwise (not started or
        // failed), receivers and lifecycle observers are registered. configure runs in all three
        // cases.
        when (sdkStateHolder.state) {
            SdkState.initialized -> {
                LogUtils.internal(
                    "TRLog",
                    "Already initialized."
                )
                orchestrator?.resetRewardCallback(rewardListener)
                orchestrator?.notifyRewardCallbackAvailability(rewardListener)
                orchestrator?.resetQQDataCallback(quickQuestionListener)
                orchestrator?.notifyQQDataCallbackAvailability(quickQuestionListener)

                // Goes through the internal listener, so initializationResponseReceived is set and
                // the caller is called on the main thread.
                internalSdkReadyListener.onMinoLinSdkReady()
                initializationTimerJob?.cancel()
            }
            SdkState.initializing -> {
                LogUtils.internal(
                    "TRLog",
                    "Initialization already in progress.."
                )
            }
            else -> {
                LogUtils.internal(
                    "TRLog",
                    "Initializing MinoLin SDK.."
                )

                ScreenONReceiver.register(context)

                // The cast throws when the application context is not an Application. Setup then
                // continues without activity and component callbacks.
                try {
                    val app = context.applicationContext as Application
                    // Removed first, so a retry after a failed initialize does not add it twice.
                    app.unregisterActivityLifecycleCallbacks(lifecycleObserver)
                    app.unregisterComponentCallbacks(lifecycleObserver)
                    app.registerActivityLifecycleCallbacks(lifecycleObserver)
                    app.registerComponentCallbacks(lifecycleObserver)
                } catch (e: Exception) {
                    LogUtils.internal(
                        "TRLog",
                        "Could not register ActivityLifecycleCallbacks: $e"
                    )
                }

                // ProcessLifecycleOwner can throw when its initializer has not run. The failure is
                // only logged.
                try {
                    ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
                } catch (e: Exception) {
                    LogUtils.internal(
                        "TRLog",
                        "Could not addObserver to ProcessLifecycleOwner: $e"
                    )
                }
            }
        }

        // The internal listeners are passed instead of the caller's, so every outcome goes through
        // the timer and state handling above.
        configure(
            apiToken,
            userIdentifier,
            applicationContext = context.applicationContext,
            rewardListener,
            internalErrorListener,
            internalSdkReadyListener,
            quickQuestionListener
        )
    }

    /**
     * Polls every 100 ms for at most 20000 ms, which is 200 checks. Connectivity is read once
     * before the loop. When offline it returns at once without waiting, and a null application
     * counts as online.
     */
    private suspend fun waitUntilOrcaCanRespond() {
        val online = application?.let {
            ConnectionUtils.isOnline(it)
        } ?: true

        var millisLeft = 20000
        while (millisLeft > 0 && !orcaCanRespond && online) {
            delay(100)
            millisLeft -= 100
        }

        LogUtils.internal(
            "TRLog",
            "orcaCanRespond: $orcaCanRespond. $millisLeft millis was remaining to wait."
        )
    }

    /**
     * Polls every 100 ms for at most 20000 ms while the state is initializing. It raises no error
     * on timeout; callers check the state again afterwards.
     */
    private suspend fun waitWhileInitializing() {
        var millisLeft = 20000
        while (millisLeft > 0 && sdkStateHolder.state == SdkState.initializing) {
            delay(100)
            millisLeft -= 100
        }

        LogUtils.internal(
            "TRLog",
            "initialized: $millisLeft millis was remaining to wait."
        )
    }

    /**
     * A webview section, or a navigation bar with show equal to 0, selects TRWebViewActivity.
     * Anything else, including a missing navigation bar, uses a dialog.
     */
    private fun presentContentWithConfiguration() {
        // Posted to the main thread because presentationCallback may be called from another
        // thread, and activities and dialogs must start on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            if (currentOfferConfiguration?.webview != null) {
                startTRWebViewActivity()
            } else if (currentOfferConfiguration?.navigationBar?.show == 0) {
                startTRWebViewActivity()
            } else {
                startDialogActivity()
            }
        }
    }

    /**
     * Called by the orchestrator with a configuration JSON string. It decodes the string as
     * TRConfiguration for the top-level choice and, only when there is no webview section, again
     * as OfferEventConfiguration for the orientation settings. A decode failure throws out of this
     * method before anything is presented.
     */
    private fun presentationCallback(configuration: String) {
        portraitConfiguration = null
        landscapeConfiguration = null
        configurationString = configuration

        currentOfferConfiguration = json.decodeFromString<TRConfiguration>(configuration)

        val orientationConfig = if (currentOfferConfiguration?.webview != null) {
            null
        } else {
            json.decodeFromString<OfferEventConfiguration>(
                configurationString
            )
        }

        // A missing orientation leaves its slot null; the dialog receives null for that
        // orientation or omits its extra.
        orientationConfig?.let {
            if (it.portrait != null) {
                portraitConfiguration = it.portrait
            }
            if (it.landscape != null) {
                landscapeConfiguration = it.landscape
            }
        }

        presentContentWithConfiguration()
    }

    /**
     * With a live parent activity, it shows TRDialogNonActivity inside that activity and keeps a
     * reference until the close lambda clears it. Otherwise it starts TRDialogActivity from the
     * application context and passes each orientation configuration as re-encoded JSON extras.
     */
    private fun startDialogActivity() {
        if (activityIsValid()) {
            activityWeakReference?.get()?.let {
                val trDialog = TRDialogNonActivity { trDialogNonActivity = null }
                trDialog.startFauxActivity(
                    parentActivity = it,
                    portraitConfiguration = portraitConfiguration,
                    landscapeConfiguration = landscapeConfiguration
                )
                trDialogNonActivity = trDialog
            }
        } else {
            val intent = Intent(application, TRDialogActivity::class.java)
            portraitConfiguration?.let {
                intent.putExtra(
                    "portraitConfiguration",
                    json.encodeToString(
                        TRConfiguration.serializer(),
                        it
                    )
                )
            }
            landscapeConfiguration?.let {
                intent.putExtra(
                    "landscapeConfiguration",
                    json.encodeToString(
                        TRConfiguration.serializer(),
                        it
                    )
                )
            }
            // Needed because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            application?.startActivity(intent)
        }
    }

    private fun startTRWebViewActivity() {
        // The raw configuration string is passed as-is, so the activity decodes it again itself.
        val intent = Intent(application, TRWebViewActivity::class.java)
        intent.putExtra(
            "configuration",
            configurationString
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        application?.startActivity(intent)
    }

    /**
     * Replaces any running timer with a new one. After 20 seconds without an outcome, it reports
     * INITIALIZATION_TIMEOUT through internalErrorListener, which marks initialization failed, and
     * also logs the timeout remotely.
     */
    private fun startTimerTask() {
        initializationTimerJob?.cancel()

        initializationTimerJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                LogUtils.internal(
                    "TRLog",
                    "starting initializationTimerJob.."
                )

                delay(20000L)
                if (!initializationResponseReceived) {
                    val error = TapErrorCodes.INITIALIZATION_TIMEOUT
                    // The message has the state appended, for example a timeout text followed by
                    // -> [initializing].
                    internalErrorListener.onMinoLinDidError(
                        TRError(
                            error.code,
                            error.errorMessage() + " -> [${sdkStateHolder.state}]"
                        )
                    )

                    RemoteEventLogger.postEvent(
                        level = 4,
                        type = "sdk",
                        origin = "MinoLin.startTimerTask",
                        message = "initialization timed out. internal state: " + sdkStateHolder.state
                    )
                }
            } catch (t: Throwable) {
                // A ready or error outcome cancels this job, so the CancellationException thrown
                // out of delay is caught and only logged here.
                LogUtils.internal(
                    "TRLog",
                    "initializationTimerJob: $t"
                )
            }

            initializationTimerJob = null
        }

    }

    /**
     * Sends the SDK secret only when the flag goes from false to true. Repeated signals do not
     * resend it until a failure or quitAndCleanup clears the flag.
     */
    internal fun onOrcaCanRespond() {
        if (!orcaCanRespond) {
            orchestrator?.sendSdkSecret()
        }
        orcaCanRespond = true
    }

    /**
     * Destroys the orchestrator's three web views and drops it, so the next initialize builds a
     * new orchestrator. It resets the state to not_started_yet and clears all presentation and
     * user fields, which puts sendUserAttributes back into its missing-identifier failure.
     */
    fun quitAndCleanup() {
        initializationTimerJob?.cancel()
        orchestrator?.dialogWebView?.destroy()
        orchestrator?.surveyWebView?.destroy()
        orchestrator?.orcaWebView?.destroy()
        orchestrator = null

        sdkStateHolder.state = SdkState.not_started_yet
        initOptions = null
        currentPlacement = null

        // Offer Configuration
        currentOfferConfiguration = null
        configurationString = ""
        portraitConfiguration = null
        landscapeConfiguration = null

        orcaCanRespond = false
        userIdentifier = ""

        activityWeakReference = null

        // Unregisters the observer registered in initializeOnMainThread and tolerates the same
        // cast failure.
        application?.let {
            try {
                val app = it.applicationContext as Application
                app.unregisterActivityLifecycleCallbacks(lifecycleObserver)
                app.unregisterComponentCallbacks(lifecycleObserver)
            } catch (e: Exception) {
                LogUtils.internal(
                    "TRLog",
                    "Could not unregister lifecycleObserver: $e"
                )
            }
        }

        try {
            ProcessLifecycleOwner.get().lifecycle
                .removeObserver(lifecycleObserver)
        } catch (e: Exception) {
            LogUtils.internal(
                "TRLog",
                "Could not remove ProcessLifecycleOwner: $e"
            )
        }

        // Cleared last because the unregister step above needs it.
        application = null
    }

    /**
     * Sends the user attributes from initOptions with the same quote escaping as
     * sendUserAttributes, but directly, without the wait gate. clearPreviousAttributes defaults to
     * false when unset.
     */
    internal fun runManualInitialization() {
        if (initOptions?.userAttributes != null) {
            val userAttributes = initOptions?.userAttributes?.let { JSONObject(it) }
            val userAttributesJson = userAttributes.toString().escapedForSingleQuotes()
            LogUtils.internal(
                "TRLog",
                "Sending user attributes: ${userAttributes}"
            )
            orchestrator?.evaluateJavascript("sendUserAttributes('${userAttributesJson}', " + (initOptions?.clearPreviousAttributes ?: false) + ")")
        }
    }

    internal fun sdkState(): SdkState {
        return sdkStateHolder.state
    }

    /**
     * Checks, in order, the SDK state, connectivity and the stored placement. It reports the first
     * failure to errorCallback and returns false. The initializing and initialized states both
     * pass the state check, and a null application skips the network check.
     */
    fun canShowContentForPlacement(tag: String, errorCallback: TRErrorCallback): Boolean {
        // Fail fast if SDK isn't initialized or no internet connection
        if (MinoLin.sdkStateHolder.state == SdkState.not_started_yet
            || MinoLin.sdkStateHolder.state == SdkState.initialization_failed) {

            val error = TapErrorCodes.NOT_INITIALIZED
            errorCallback.onMinoLinDidError(
                TRError(
                    error.code,
                    error.errorMessage() + " -> [${sdkStateHolder.state}]"
                )
            )

            LogUtils.e(
                "TRLog",
                "canShowContentForPlacement: SDK Not Initialized -> [${sdkStateHolder.state}]"
            )
            return false
        }
        if (application?.let { ConnectionUtils.isOnline(it) } == false) {
            val error = TapErrorCodes.NETWORK_ERROR
            errorCallback.onMinoLinDidError(TRError(error.code, error.errorMessage()))
            LogUtils.e(
                "TRLog",
                "canShowContentForPlacement: No internet connection"
            )
            return false
        }

        // A placement that carries an error, such as an unknown tag, is reported with that error
        // unchanged.
        val placement = PlacementStorage.getPlacementByTag(tag)
        placement.error?.let {
            errorCallback.onMinoLinDidError(it)
            LogUtils.e(
                "TRLog",
                "canShowContentForPlacement: ${placement.error}"
            )
            return false
        }

        return true
    }

    internal fun childWebViewMessage(): Message? {
        return orchestrator?.webViewMessage
    }

    internal fun isInitializing(): Boolean {
        return sdkStateHolder.state == SdkState.initializing
    }

    /**
     * True only in the initialized state; it returns false while initializing.
     */
    fun isReady(): Boolean {
        return sdkStateHolder.state == SdkState.initialized
    }

    internal fun setOrchestratorWebViewCallback(webViewCallback: ((TRWebViewState) -> Unit)?) {
        orchestrator?.webViewCallback = webViewCallback
    }

    internal fun setQuickQuestionListener(quickQuestionListener: TRQQDataCallback? = null) {
        // Queued by name, so a newer listener replaces one still waiting for the gate. The swap is
        // skipped if the gate never opens.
        executeOrcaReadyTask("setQuickQuestionListener") {
            orchestrator?.resetQQDataCallback(quickQuestionListener)
            orchestrator?.notifyQQDataCallbackAvailability(quickQuestionListener)
        }
    }

    internal fun setRewardListener(rewardListener: TRRewardCallback? = null) {
        // Same queuing as the quick-question listener; only the latest pending reward listener is
        // applied.
        executeOrcaReadyTask("setRewardListener") {
            orchestrator?.resetRewardCallback(rewardListener)
            orchestrator?.notifyRewardCallbackAvailability(rewardListener)
        }
    }

    /**
     * The field and header change at once, so later requests use the new identifier. Only the
     * script update waits for the gate; for example, O'Neil is sent as
     * updateCurrentUser('O\'Neil').
     */
    fun setUserIdentifier(userIdentifier: String) {
        MinoLin.userIdentifier = userIdentifier
        headers.put("X-User-Identifier", userIdentifier)

        // Escaped for use inside a single-quoted JavaScript string
        val escapedUserIdentifier = userIdentifier.escapedForSingleQuotes()
        executeOrcaReadyTask("setUserIdentifier") {
            orchestrator?.evaluateJavascript("updateCurrentUser('$escapedUserIdentifier')")
        }
    }
}
