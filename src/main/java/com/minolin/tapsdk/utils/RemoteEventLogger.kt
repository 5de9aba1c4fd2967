/*
 * Sends diagnostic log events to a remote events endpoint as JSON. Callers use postEvent, which
 * starts a coroutine on the IO dispatcher and runs internalPostEvent there, so the network call
 * never blocks the caller's thread. internalPostEvent appends a memory snapshot and any stack
 * trace to the message, builds the payload with the SDK's shared headers, posts it and logs the
 * response locally.
 */
package com.minolin.tapsdk.utils

import com.minolin.tapsdk.MinoLin
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object RemoteEventLogger {
    private const val TAG = "TRLog_REL"
    private const val DEBUG_EVENT_END_POINT = "https://hoth.minolin.com/supply_api/v4/events"
    // A setting, so that tests point it at this machine.
    internal var PROD_EVENT_END_POINT = "https://api.minolin.com/supply_api/v4/events"

    /**
     * Errors while building or posting the payload are caught and only logged locally, so a failed
     * report never throws to the caller.
     */
    internal fun internalPostEvent(logLevel: Int, platformType: String, tag: String, message: String, throwable: Throwable? = null, logCategory: String? = null, logCategoryDetail: String? = null) {
        var message = message
        message += " ${ActivityUtils.memorySnapshot(MinoLin.application)} "
        // The stack trace is appended as text after the snapshot, so the server receives it inside
        // the message field rather than under a separate key.
        throwable?.let {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            throwable.printStackTrace(pw)
            message += sw.toString()
        }
        try {
            val logEndpoint = HttpHelper(PROD_EVENT_END_POINT, MinoLin.headers)
            val eventPayload = JSONObject().apply {
                put("log_level", logLevel)
                put("platform_type", platformType)
                put("tag", tag)
                put("message", message)
                // Null category values are left out of the JSON entirely instead of being sent as
                // null.
                logCategory?.let {
                    put("log_category", it)
                }
                logCategoryDetail?.let {
                    put("log_category_detail", it)
                }
            }.toString()

            val response = logEndpoint.post(eventPayload)

            LogUtils.internal(TAG, "posted remote event to $PROD_EVENT_END_POINT response: $response eventPayload: $eventPayload")
        } catch (ee: Throwable) {
            LogUtils.internal(TAG,"internalPostEvent failed: $ee")
        }
    }

     fun postEvent(level: Int,
                            type: String,
                            origin: String,
                            message: String,
                            throwable: Throwable? = null,
                            category: String? = null,
                            subCategory: String? = null) {
        // Each call creates a fresh scope that nothing keeps, so events are fire-and-forget and
        // can be neither awaited nor cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            internalPostEvent(level,type,origin,message,throwable,category,subCategory)
        }
    }
}
