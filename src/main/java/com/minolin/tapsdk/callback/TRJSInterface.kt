/*
 * Turns string messages sent from JavaScript in a WebView into SDK actions. Each
 * @JavascriptInterface method logs the raw text and decodes it with kotlinx.serialization or
 * org.json. It then either updates shared SDK state, such as placement storage, feature toggles,
 * security hashes or the log level, or hands a typed value to one of the callbacks held in fields.
 * Callback calls are posted to the main dispatcher in a new coroutine, and any Throwable they
 * throw is sent to RemoteEventLogger rather than back to JavaScript. The reset methods can swap
 * callbacks at any time, and each coroutine reads the field's value when it runs, not when the
 * message arrived.
 */
package com.minolin.tapsdk.callback

import android.webkit.JavascriptInterface
import com.minolin.tapsdk.SecurityHash
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.QuickQuestion
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRInitPayload
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.models.TRReward
import com.minolin.tapsdk.models.configuration.DialogDimensions
import com.minolin.tapsdk.state.LogLevel
import com.minolin.tapsdk.state.TRWebViewState
import com.minolin.tapsdk.storage.PlacementStorage
import com.minolin.tapsdk.storage.SdkFeatureToggleStorage
import com.minolin.tapsdk.utils.LogUtils
import com.minolin.tapsdk.utils.RemoteEventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import kotlin.math.abs

/**
 * Holds one callback per kind of message. rewardCallback and qqDataCallback are internal vars that
 * other SDK code can read or replace directly; the others change only through resetCallbacks.
 */
internal class TRJSInterface(
    internal var rewardCallback: TRRewardCallback? = null,
    private var presentationCallback: (configurationString: String) -> Unit,
    private var contentCallback: TRContentCallback?,
    private var webViewCallback: ((TRWebViewState) -> Unit)?,
    private var onInitializedCallback: (initPayload: TRInitPayload) -> Unit,
    private var onErrorCallback: TRErrorCallback?,
    internal var qqDataCallback: TRQQDataCallback?
) {

    /**
     * ignoreUnknownKeys lets payloads carry fields the models lack. A missing required field or
     * malformed JSON still makes decodeFromString throw.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @JavascriptInterface
    fun presentContentWithConfiguration(configurationJson: String) {
        LogUtils.internal("JavaScriptInterface", "presentContentWithConfiguration: $configurationJson")

        // Android calls JavaScript interface methods off the main thread, so the callback is moved
        // to Dispatchers.Main. The catch stops a failing callback from escaping the coroutine, and
        // the failure is logged at level 4 under "sdk".
        CoroutineScope(Dispatchers.Main).launch {
            try {
                presentationCallback.invoke(configurationJson)
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.presentContentWithConfiguration", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun onMinoLinContentShownForPlacement(placementJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinContentShownForPlacement: $placementJson")

        // Decoding runs on the calling thread before launch, so a malformed placement throws out
        // of this method and no callback is scheduled.
        val placement = json.decodeFromString<TRPlacement>(placementJson)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A placement whose tag is null is reported with an empty string as its tag.
                contentCallback?.onMinoLinContentShown(placement.tag ?: "")
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.onMinoLinContentShownForPlacement", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun onMinoLinContentDismissedForPlacement(placementJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinContentDismissedForPlacement: $placementJson")

        // Like the shown-content handler, this decodes before dispatch, so bad JSON throws here
        // and a null tag becomes an empty string.
        val placement = json.decodeFromString<TRPlacement>(placementJson)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                contentCallback?.onMinoLinContentDismissed(placement.tag ?: "")
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.onMinoLinContentDismissedForPlacement", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun onMinoLinDidReceiveRewards(rewardsJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinDidReceiveRewards: $rewardsJson")
        // This runs before any parsing, so the SDK is notified even when the rewards payload later
        // fails to decode.
        MinoLin.onOrcaCanRespond()
        // Expects an object of the form {"rewards":[...]}. The array is read as a raw tree, and
        // each element is then turned back into text and decoded with the lenient json instance.
        val rewards: JsonArray = Json.parseToJsonElement(rewardsJson).jsonObject["rewards"] as JsonArray

        // The whole list is built before dispatch, so if one reward element fails to decode, none
        // of the rewards reach the callback.
        val rewardArray = ArrayList<TRReward>()
        for (reward in rewards) {
            rewardArray.add(json.decodeFromString<TRReward>(reward.toString()))
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                rewardCallback?.onMinoLinDidReceiveRewards(rewardArray)
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.onMinoLinDidReceiveRewards", "Publisher implementation failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun onMinoLinDidError(error: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinDidError: $error")
        // If the orchestrator is in the middle of a restart, the error is first recorded as a
        // revive_failure event under orca_revive, and the flag is cleared so later errors are not
        // counted against the restart.
        if (MinoLin.orchestrator?.isRestarting == true) {
            MinoLin.orchestrator?.isRestarting = false
            RemoteEventLogger.postEvent(
                4,
                "sdk",
                "TRJSInterface.onMinoLinDidError",
                "error: $error",
                null,
                "orca_revive",
                "revive_failure",
            )
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The error code is always 0, and the raw message string becomes the error text.
                onErrorCallback?.onMinoLinDidError(TRError(0, error))
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.onMinoLinDidError", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun onAppInitialized(sdkInitPayload: String) {
        LogUtils.internal("JavaScriptInterface", "onAppInitialized: $sdkInitPayload")
        MinoLin.onOrcaCanRespond()
        // The nullable type lets a JSON null payload decode to null; in that case neither the init
        // callback nor the log level is touched.
        val initPayload = json.decodeFromString<TRInitPayload?>(sdkInitPayload)
        if (initPayload != null) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    onInitializedCallback.invoke(initPayload)
                } catch (ex: Throwable) {
                    RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.onAppInitialized", "Publisher implementation failed: ", ex)
                }
            }

            // The log level is applied right away on the calling thread, which may be before the
            // init callback runs on main. abs makes the sign irrelevant: a logLevel of -2 or 2
            // both pick LogLevel.values()[2], the third declared constant.
            initPayload.logLevel?.also {
                val logLevel = LogLevel.values()[abs(it)]
                LogUtils.currentLogLevel = logLevel
            }
        }
    }

    @JavascriptInterface
    fun onReadyToInitialize(message: String) {
        LogUtils.internal("JavaScriptInterface", "onReadyToInitialize: $message")
        MinoLin.onOrcaCanRespond()
        // The message text is only logged. Receiving it starts the SDK's manual initialization
        // right after the respond notice.
        MinoLin.runManualInitialization()
    }

    @JavascriptInterface
    fun onMinoLinDataReceived(dataJson: String) {
        LogUtils.internal("JavaScriptInterface", "onMinoLinDataReceived: $dataJson")

        // org.json reads the type field without needing a model. Only "quick_questions" messages
        // that have a payload key go further, and all other messages are silently ignored.
        val dataAsJson = JSONObject(dataJson)
        val type = dataAsJson.optString("type", "")
        if (type == "quick_questions") {
            if (dataAsJson.has("payload")) {
                // The whole message, not just the payload, is decoded as QuickQuestion, and only
                // its payload is passed on.
                val data = json.decodeFromString<QuickQuestion>(dataJson)
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        qqDataCallback?.onQuickQuestionDataReceived(data.payload)
                    } catch (ex: Throwable) {
                        RemoteEventLogger.postEvent(
                            4,
                            "sdk",
                            "TRJSInterface.onMinoLinDataReceived",
                            "Publisher implementation failed: ",
                            ex)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun onPlacementReady(placementString: String) {
        LogUtils.internal("JavaScriptInterface", "onPlacementReady: $placementString")
        MinoLin.onOrcaCanRespond()
        // Decoding and storing both happen on the calling thread. The placement is added to the
        // shared PlacementStorage with no callback fired.
        val placement = PlacementStorage.decode(placementString)
        PlacementStorage.add(placement)
    }

    @JavascriptInterface
    fun onPlacementUnavailable(placementString: String) {
        LogUtils.internal("JavaScriptInterface", "onPlacementUnavailable: $placementString")
        MinoLin.onOrcaCanRespond()
        val placement = PlacementStorage.decode(placementString)

        // Without an error the placement is removed; with one it is kept in storage
        if (placement.error == null) {
            PlacementStorage.remove(placement)
        } else {
            // An unavailable placement that carries an error is still added, so storage keeps its
            // error for later lookups.
            PlacementStorage.add(placement)
        }
    }

    @JavascriptInterface
    fun onSetSdkToggles(message: String) {
        // Here the respond notice comes before the log line, unlike the other handlers. It also
        // runs before decoding, so it fires even if the toggles fail to decode.
        MinoLin.onOrcaCanRespond()
        LogUtils.internal("JavaScriptInterface", "onSetSdkToggles $message")
        val sdkToggles = SdkFeatureToggleStorage.decode(message)
        for (sdkToggle in sdkToggles) {
            // Toggles are applied one at a time in the order they were decoded.
            SdkFeatureToggleStorage.update(sdkToggle)
        }
    }

    @JavascriptInterface
    fun onStoreSecurityHash(message: String) {
        LogUtils.internal("JavaScriptInterface", "onStoreSecurityHash: $message")
        // A null hash or a null placementTag ends the method silently. Otherwise the hash is put
        // under its tag.
        val securityHash = json.decodeFromString<SecurityHash?>(message) ?: return
        val placementTag = securityHash.placementTag ?: return
        MinoLin.securityHashes.put(placementTag, securityHash)
    }

    // region WebView Callbacks

    @JavascriptInterface
    fun closeWebView(message: String) {
        // Only the fixed CloseWebView state is sent, whatever the message text says.
        LogUtils.internal("JavaScriptInterface", "closeWebView")

        CoroutineScope(Dispatchers.Main).launch {
            try {
                webViewCallback?.invoke(TRWebViewState.CloseWebView)
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.closeWebView", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun showAbandonButton(message: String) {
        LogUtils.internal("JavaScriptInterface", "showAbandonButton")

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The fixed ShowAbandonButton state is forwarded on the main thread, with the same
                // failure logging as the other WebView handlers.
                webViewCallback?.invoke(TRWebViewState.ShowAbandonButton)
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.showAbandonButton", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun showCloseButton(message: String) {
        LogUtils.internal("JavaScriptInterface", "showCloseButton")

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The fixed ShowCloseButton state is forwarded on the main thread.
                webViewCallback?.invoke(TRWebViewState.ShowCloseButton)
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.showCloseButton", "callback failed: ", ex)
            }
        }
    }

    @JavascriptInterface
    fun updateWebViewDimensions(dimensions: String) {
        LogUtils.internal("JavaScriptInterface", "updateWebViewDimensions: $dimensions")

        // Only SerializationException is caught. A dimensions payload that fails to parse is
        // logged as an error, and the method returns without calling the callback.
        val parsedDimensions = try {
            json.decodeFromString<DialogDimensions>(dimensions)
        } catch (e: SerializationException) {
            LogUtils.e("JavaScriptInterface", "Failed to parse dimensions: $e")
            null
        } ?: return

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Only the height from the parsed dimensions reaches the WebView state.
                webViewCallback?.invoke(TRWebViewState.UpdateWebViewDimensions(parsedDimensions.height))
            } catch (ex: Throwable) {
                RemoteEventLogger.postEvent(4, "sdk", "TRJSInterface.updateWebViewDimensions", "callback failed: ", ex)
            }
        }
    }

    // endregion

    // region Callback Resets

    /**
     * Resets all the callbacks.
     */
    internal fun resetCallbacks(
        rewardCallback: TRRewardCallback? = null,
        presentationCallback: (configurationString: String) -> Unit,
        contentCallback: TRContentCallback?,
        webViewCallback: ((TRWebViewState) -> Unit)?,
        onInitializedCallback: (initPayload: TRInitPayload) -> Unit,
        onErrorCallback: TRErrorCallback?,
        qqDataCallback: TRQQDataCallback?,
    ) {
        // All seven fields are overwritten, so passing null for a nullable callback detaches it.
        // rewardCallback becomes null when the argument is omitted.
        this.rewardCallback = rewardCallback
        this.presentationCallback = presentationCallback
        this.contentCallback = contentCallback
        this.webViewCallback = webViewCallback
        this.onInitializedCallback = onInitializedCallback
        this.onErrorCallback = onErrorCallback
        this.qqDataCallback = qqDataCallback
    }

    /**
     * Calling this with no argument clears only the reward callback and leaves the other fields as
     * they are.
     */
    internal fun resetRewardCallback(rewardCallback: TRRewardCallback? = null) {
        this.rewardCallback = rewardCallback
    }

    /**
     * Calling this with no argument clears only the quick-question callback, so later
     * quick_questions messages are decoded but not delivered.
     */
    internal fun resetQQDataCallback(qqDataCallback: TRQQDataCallback? = null) {
        this.qqDataCallback = qqDataCallback
    }

    // endregion
}
