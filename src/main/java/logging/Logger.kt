/*
 * Writes debug lines to Logcat under one fixed tag.
 */
package logging

import android.util.Log

object Logger {
    private const val TAG = "AppsPrize"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
