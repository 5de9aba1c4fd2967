package io.privonor.sdk.internal;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's start, run once per process from whichever entry point comes first
 * ({@link #initialize}, {@link #init} and {@link #ensureInitialized} are the same call), and the
 * builder of error reports, which are logged (no error-reporting service is built).
 */
final class SdkInitializer {
    private static final AtomicBoolean started = new AtomicBoolean(false);

    private SdkInitializer() {
    }

    static void ensureInitialized(Context context) {
        if (context == null || started.getAndSet(true)) {
            return;
        }
        start(context.getApplicationContext());
    }

    static void initialize(Context context) {
        ensureInitialized(context);
    }

    static void init(Context context) {
        ensureInitialized(context);
    }

    private static void start(Context context) {
    }

    static Report report(String name) {
        return new Report(name);
    }

    /** An error report: a name, a message, a throwable and named values. */
    static final class Report {
        private final String name;
        private String message = "";
        private Throwable throwable;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Report(String name) {
            this.name = name;
        }

        Report message(String message) {
            this.message = message;
            return this;
        }

        Report throwable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        Report putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        Report putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        void send() {
            Log.e("PrivonorReport", name + ": " + message + " " + values, throwable);
        }
    }
}
