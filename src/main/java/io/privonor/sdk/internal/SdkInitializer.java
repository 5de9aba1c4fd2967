package io.privonor.sdk.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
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
    private static final int TRACKING_JOB_ID = 0x5054;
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

    /** Schedules the tracking job and alarm (unless already set) and starts the tracking service. */
    private static void start(Context context) {
        try {
            JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobs.getPendingJob(TRACKING_JOB_ID) == null) {
                jobs.schedule(new JobInfo.Builder(TRACKING_JOB_ID, new ComponentName(context, AppTrackingJob.class))
                        .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                        .build());
            }
            Intent alarm = new Intent(context, AppTrackingAlarmReceiver.class);
            if (PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_IMMUTABLE));
            }
            context.startService(new Intent(context, AppTrackingService.class));
        } catch (RuntimeException e) {
            // e.g. a service start while the app is in the background (Android 8+)
            Logger.warnException("Playtime", "Could not start tracking", e);
        }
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
