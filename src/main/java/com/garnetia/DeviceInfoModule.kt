/*
 * Exposes one promise-based method to React Native JavaScript that fetches the Google Play
 * services app set id. The promise resolves with the id when the task succeeds. It is rejected
 * when the task fails or is canceled, or when obtaining the client throws.
 */
package com.garnetia

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task

class DeviceInfoModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks up this module under this name.
     */
    override fun getName(): String = "DeviceInfoModule"

    @ReactMethod
    fun getAppSetId(promise: Promise) {
        try {
            val client: AppSetIdClient = AppSet.getClient(reactContext)
            val task: Task<AppSetIdInfo> = client.getAppSetIdInfo()

            // Resolves the promise with the app set id once the task succeeds.
            val appSetIdResolver: (AppSetIdInfo) -> Unit = { appSetIdInfo ->
                val appSetId: String = appSetIdInfo.id
                promise.resolve(appSetId)
            }
            // These listeners have no executor argument, so the Tasks API calls them on the main
            // thread.
            task.addOnSuccessListener(appSetIdResolver)
            task.addOnFailureListener(promise::reject)
            task.addOnCanceledListener { promise.reject(Exception("Canceled task")) }
        } catch (e: Exception) {
            promise.reject(e)
        }
    }
}
