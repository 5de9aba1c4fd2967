/*
 * A started service that runs usage collection on one background thread. On creation it schedules
 * a runnable that syncs installed apps, tracks usage and requests usage permission when it is
 * missing. The runnable runs at once and then every 10000 units of SchedulerConfig.TIME_UNIT. The
 * executor is shut down when the service is destroyed, and START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package io.privonor.sdk.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;

public class AppTrackingService extends Service {

    /**
     * Created in onCreate and shut down in onDestroy. The scheduled future is kept so an earlier
     * schedule can be cancelled.
     */
    protected ScheduledExecutorService executor;
    protected ScheduledFuture scheduledTask;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }


    @Override
    public final void onCreate() {
        SdkInitializer.ensureInitialized(this);
        try {
            Logger.debug("Playtime", "Creating Privonor service");
            // run the usage collection runnable immediately
            // and perform it at a fixed rate after that.
            ThreadFactory privonorThreadFactory = new TrackingThreadFactory();
            if (scheduledTask != null) {
                // cancel(false) lets a pass that is already running finish but stops later runs.
                scheduledTask.cancel(false);
            }

            executor = Executors.newSingleThreadScheduledExecutor(privonorThreadFactory);

            if (executor != null) {
                // With one thread and a fixed rate, a pass that runs longer than the period delays
                // the next pass rather than overlapping it.
                scheduledTask = executor.scheduleAtFixedRate(new UsageCollectionRunnable(),
                        0L,
                        10000L,
                        SchedulerConfig.TIME_UNIT);
            } else {
                Logger.warn("Playtime", "onCreate: scheduledExecutorService is null.");
            }
        } catch (Exception e) {
            Logger.reportException("Pokemon", e);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("Playtime", "Privonor service destroyed");
        try {
            if (executor != null) {
                // shutdown stops further scheduled runs but does not interrupt a pass in progress.
                executor.shutdown();
            }
        } catch (Exception e) {
            Logger.reportException("Pokemon", e);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.debug("Playtime", "Privonor service onStartCommand");

        // restart service if killed.
        return START_STICKY;
    }

    final class UsageCollectionRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                Logger.verbose("Playtime", "Starting UsageCollectionRunnableV1");
                InstalledAppsSync.sync(AppTrackingService.this);

                Logger.debug("Playtime", "Running app tracker now");
                UsageTracker.Holder.getInstance().trackUsage(AppTrackingService.this);
                if (!AppUtils.hasUsagePermission(AppTrackingService.this)) {
                    UsagePermissionHelper.requestPermission(AppTrackingService.this);
                }
            } catch (Exception e) {
                // Catching here matters: an exception escaping a fixed-rate task would cancel all
                // later runs.
                Logger.warnException("Playtime", "Error while running app tracker", e);
            }
        }
    }
}
