/*
 * Bridges the MinoLin SDK to React Native JavaScript. Calls from JavaScript arrive with their
 * maps as JSON strings, which Gson parses into HashMaps before they reach the SDK. The module
 * hands itself to the SDK as every callback, and each callback serializes its payload with
 * kotlinx.serialization and emits it as a string event. Events start only once initializeSdk,
 * canShowContentForPlacement or showContentForPlacement has passed this instance to the SDK.
 */
package com.minolin.tapsdk

import android.app.Application
import android.content.Context
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.minolin.tapsdk.callback.TRContentCallback
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback
import com.minolin.tapsdk.models.QQPayload
import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRReward

import java.util.HashMap

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONException

/**
 * Implements all five SDK callback interfaces so that one instance can fill every callback slot in
 * MinoLin.initialize.
 */
class TapSdkModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), TRErrorCallback,
  TRRewardCallback, TRContentCallback, TRSdkReadyCallback,
  TRQQDataCallback {

  companion object {
    const val NAME = "Tapsdk"
    const val LOGNAME = "TapsdkModule"
  }

  @ReactMethod
  override fun getName(): String {
    return NAME
  }

  /**
   * Emits the payload as a plain string rather than a map, so JavaScript listeners receive JSON
   * text that they must parse themselves.
   */
  private fun sendEvent(reactContext: ReactApplicationContext, eventName: String, params: String) {
    Log.i(LOGNAME, "sendEvent: $eventName, params: $params")
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  @ReactMethod
  @Suppress("UNCHECKED_CAST")
  fun initializeSdk(
    apiKey: String,
    userIdentifier: String,
    userAttributes: String?,
    clearPreviousAttributes: String,
  ) {
    Log.e(LOGNAME, "User Attributes: $userAttributes")
    val gson = Gson()
    val type = object : TypeToken<HashMap<String, Any?>>() {}.type
    var attributesMap: HashMap<String, Any?>? = null

    // A null argument and a JSON parse failure both leave attributesMap null, so initialization
    // still goes ahead, just without attributes.
    if (userAttributes != null) {
      try {
        attributesMap = gson.fromJson<Any>(userAttributes, type) as HashMap<String, Any?>?
      } catch (e: JsonSyntaxException) {
        Log.e("TAG", "Failed to parse userAttributes JSON", e)
      }
    }
    // String.toBoolean is true only for "true" in any letter case, so "1" or "yes" gives false.
    val isClearAttributes = clearPreviousAttributes.toBoolean()

    val tapInitOptions = TapInitOptions(attributesMap, isClearAttributes)
    // Copies the property into a local value so the null check and the lambda refer to the same
    // activity.
    val currentActivity = currentActivity
    if (currentActivity != null) {
      currentActivity.runOnUiThread {
        MinoLin.initialize(
          apiKey, userIdentifier, currentActivity, this, this,
          this, this, tapInitOptions)
      }
    } else {
      // With no activity, the SDK is never initialized, and JavaScript gets no error event, only
      // this log line.
      Log.e(LOGNAME,"currentActivity is null, cannot initialize MinoLin SDK")
    }
  }

  @ReactMethod
  fun isReady(promise: Promise) {
    // Resolves at once with the flag's value at call time and does not wait for readiness.
    promise.resolve(MinoLin.isReady())
  }

  @ReactMethod
  @Suppress("UNCHECKED_CAST")
  fun sendUserAttributes(userAttributes: String, clearPreviousAttributes: String) {
    try {
      // Use Gson to parse the JSON string into a Map
      val gson = Gson()
      val type = object : TypeToken<HashMap<String, Any?>>() {}.type
      // Gson maps untyped JSON numbers to Double, so {"age": 30} becomes "age" to 30.0 in the map.
      val map = gson.fromJson<Any>(userAttributes, type) as HashMap<String, Any>

      val isClearAttributes = clearPreviousAttributes.toBoolean()

      // Any SDK error here goes only to this local logging callback and never reaches JavaScript
      // as OnMinoLinDidError.
      MinoLin.sendUserAttributes(
        map,
        isClearAttributes,
        object : TRErrorCallback {
          override fun onMinoLinDidError(trError: TRError) {
            Log.e(LOGNAME, "sendUserAttributes failed: $trError")
          }
        }
      )
    } catch (e: JsonSyntaxException) {
      // A parse failure skips the SDK call entirely, so no attributes are sent.
      Log.e(LOGNAME, "Failed to parse JSON", e)
    }
  }

  @ReactMethod
  fun canShowContentForPlacement(placementTag: String, promise: Promise) {
    // Passes this module as the error callback, so any error surfaces through
    // onMinoLinDidError as an event.
    promise.resolve(MinoLin.canShowContentForPlacement(placementTag, this))
  }

  @ReactMethod
  @Suppress("UNCHECKED_CAST")
  fun showContentForPlacement(placementTag: String, placementCustomParams: String?) {
    if (placementCustomParams != null) {
      try {
        // Use Gson to parse the JSON string into a Map
        val gson = Gson()
        val type = object : TypeToken<HashMap<String, Any?>>() {}.type
        val map = gson.fromJson<Any>(placementCustomParams, type) as HashMap<String, Any>
        Log.d(LOGNAME, "placementCustomParams: $map")

        MinoLin.showContentForPlacement(
          placementTag, reactApplicationContext.applicationContext as Application, this, map, this)
      } catch (e: JsonSyntaxException) {
        // Invalid JSON means the content is not shown at all; JavaScript receives no event for
        // this.
        Log.e(LOGNAME, "Failed to parse JSON", e)
      }
    } else {
      Log.d(LOGNAME, "placementCustomParams: null")

      // A null parameter string still shows the content, passing null for the custom parameters.
      MinoLin.showContentForPlacement(
        placementTag, reactApplicationContext.applicationContext as Application, this, null, this)
    }
  }

  @ReactMethod
  fun setUniqueUserIdentifier(uniqueIdentifier: String) {
    MinoLin.setUserIdentifier(uniqueIdentifier)
  }

  override fun onQuickQuestionDataReceived(data: QQPayload) {
    try {
      // Catching Exception covers kotlinx.serialization failures, which are not JSONException;
      // when one is caught, the event is never emitted.
      val response: String = Json.encodeToString<QQPayload>(data)
      sendEvent(reactApplicationContext, "OnMinoLinDidReceiveQQResponse", response)
    } catch (e: JSONException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onMinoLinContentShown(placementTag: String) {
    try {
      // Encoding a bare String yields a quoted JSON string, so the tag home is sent as "home",
      // quotes included.
      val response: String = Json.encodeToString(placementTag)
      sendEvent(reactApplicationContext, "OnMinoLinContentShown", response)
    } catch (e: JSONException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onMinoLinContentDismissed(placementTag: String) {
    try {
      val response: String = Json.encodeToString(placementTag)
      Log.d(LOGNAME, "onContentDismissed: $response")
      sendEvent(reactApplicationContext, "OnMinoLinContentDismissed", response)
    } catch (e: JSONException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onMinoLinDidError(trError: TRError) {
    try {
      val response: String = Json.encodeToString(trError)
      Log.d(LOGNAME, "onError: $response")
      sendEvent(reactApplicationContext, "OnMinoLinDidError", response)
    } catch (e: JSONException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onMinoLinDidReceiveRewards(rewards: List<TRReward>) {
    try {
      // Encodes the list as a JSON array; an empty list still emits the event, with "[]".
      val response: String = Json.encodeToString(rewards)
      Log.d(LOGNAME, "onReward: $response")
      sendEvent(reactApplicationContext, "OnMinoLinDidReceiveRewards", response)
    } catch (e: JSONException) {
      e.printStackTrace()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onMinoLinSdkReady() {
    // Sends the literal text "true" without serialization.
    sendEvent(reactApplicationContext, "OnMinoLinSdkReady", "true")
  }

  @ReactMethod
  fun putBoolean(name: String, value: Boolean) {
    // Uses name both as the preferences file and as the key within it, and apply writes to disk
    // asynchronously.
    reactApplicationContext
      .getSharedPreferences(name, Context.MODE_PRIVATE)
      .edit()
      .putBoolean(name, value)
      .apply()
  }

  @ReactMethod
  // Exposed so the JavaScript event emitter can call it; there is nothing to clean up here.
  fun removeListeners(count: Int) {
  }
}
