/*
 * Lets an activity appear over the lock screen and turn the display on, and reports available and
 * total device memory as a short text snapshot. Both helpers catch any Throwable and log it
 * instead of throwing, so callers never see a failure from them.
 */
package com.minolin.tapsdk.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

internal object ActivityUtils {

    /**
     *
     * Allows the activity to be shown over the keyguard and to turn the screen on when it is
     * created (if it isn't on already).
     *
     * @param [logTag] the tag used to log a failure.
     * @param [activity] the activity that is being created by the app.
     */
    internal fun allowShowFromLockscreen(logTag: String, activity: Activity) {
        try {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } catch (e: Throwable) {
            LogUtils.e(logTag, "allowShowFromLockscreen failed", e)
        }
    }

    internal fun memorySnapshot(context: Context?): String {
        if (context == null) {
            return ""
        }
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            // Bytes are divided by 1024 three times to give gigabytes as a Double; for example,
            // 4294967296 bytes prints as 4.0.
            return "[Avail. Mem: ${memInfo.availMem / 1024.0 / 1024.0 / 1024.0}\nTotal: ${memInfo.totalMem / 1024.0 / 1024.0 / 1024.0}]"
        } catch (e: Throwable) {
            LogUtils.internal("ActivityUtils", "could not determine memory snapshot: $e")
        }
        return ""
    }
}
