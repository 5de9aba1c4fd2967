/*
 * Gates Android logging behind a shared, mutable log level. d, i and e write to Logcat under a tag
 * prefixed with "[TR] " only when currentLogLevel is DEBUG and otherwise return -1, while internal
 * never logs and always returns -1.
 */
package com.minolin.tapsdk.utils

import android.util.Log

import com.minolin.tapsdk.state.LogLevel

class LogUtils {
    companion object {
        var currentLogLevel: LogLevel = LogLevel.ERROR // Defaulted to ERROR

        fun d(tag: String, message: String): Int {
            return when {
                currentLogLevel == LogLevel.DEBUG -> Log.d("[TR] $tag", message)
                else -> -1
            }
        }
        fun i(tag: String, message: String, e: Throwable? = null): Int {
            return when{
                (currentLogLevel == LogLevel.DEBUG) -> Log.i("[TR] $tag", message, e)
                else -> -1
            }
        }
        fun e(tag: String, message: String, e: Throwable? = null): Int {
            return when {
                currentLogLevel == LogLevel.DEBUG -> Log.e("[TR] $tag", message, e)
                else -> -1
            }
        }
        fun internal(tag: String, message: String): Int = -1
    }
}
