/*
 * Thin static wrappers over android.util.Log that take a tag and a message. Several of them
 * (errorException, logDebug, logWarning) just forward to another wrapper. logPublic and
 * logInvocation use a fixed public tag, and reportException builds a report through SdkInitializer
 * instead of logging directly.
 */
package io.privonor.sdk.internal;

import android.util.Log;

/**
 * The SDK's one log. Reported exceptions go through {@link SdkInitializer#report(String)}, which
 * logs the report.
 */
final class Logger {
    private static final String PUBLIC_TAG = "Privonor";

    private Logger() {
    }

    static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    static void info(String tag, String message) {
        Log.i(tag, message);
    }

    static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    static void warnException(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }

    static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    static void errorException(String tag, String message, Throwable e) {
        error(tag, message, e);
    }

    static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    static void logWarning(String tag, String message, Throwable e) {
        warnException(tag, message, e);
    }

    static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    static void logException(String tag, Throwable e) {
        // The message is the throwable's toString, and String.valueOf also covers a null
        // throwable, giving "null".
        error(tag, String.valueOf(e), e);
    }

    /** Messages meant for the host app's developer. */
    static void logPublic(String message) {
        Log.i(PUBLIC_TAG, message);
    }

    /** Logs which method called it. */
    static void logInvocation() {
        // Index 0 of a new Throwable's stack is logInvocation itself, so index 1 is its caller;
        // calling it through another helper would name that helper instead.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(PUBLIC_TAG, "invoked " + caller.getClassName() + "." + caller.getMethodName());
    }

    static void reportException(String tag, Throwable e) {
        SdkInitializer.report(tag).throwable(e).send();
    }
}
