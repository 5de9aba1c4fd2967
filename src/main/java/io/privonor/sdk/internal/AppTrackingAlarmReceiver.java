/*
 * Handles a tracking alarm by keeping the broadcast open with goAsync and doing the work on a
 * background task. The task tracks usage, syncs installed apps and bumps a run counter, and the
 * broadcast is finished once the task completes.
 */
package io.privonor.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppTrackingAlarmReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        // Runs on the receiver thread before goAsync and before the background work starts.
        SdkInitializer.ensureInitialized(context);

        final PendingResult pendingResult = goAsync();
        AlarmTrackingTask alarmTrackingTask = new AlarmTrackingTask(pendingResult);
        alarmTrackingTask.execute(context);
    }

    private static final class AlarmTrackingTask extends BackgroundTask {

        private final PendingResult pendingResult;

        AlarmTrackingTask(PendingResult pendingResult) {
            super("atr");
            this.pendingResult = pendingResult;
        }

        @Override
        protected final Object runInBackground(final Context context) {
            try {
                UsageTracker.Holder.getInstance().trackUsage(context);
                InstalledAppsSync.sync(context);
                // Increments the same "dk_stat_c" counter that the diagnostic bundle reports as
                // usage_job_run_count.
                new SharedPreferencesProvider.Editor().increment("dk_stat_c").apply(context);
                if (!AppUtils.hasUsagePermission(context)) {
                    UsagePermissionHelper.requestPermission(context);
                }
            } catch (Exception e) {
                // Any failure is reported and the task still returns normally, so onPostExecute
                // finishes the broadcast in every case.
                Logger.reportException("Pokemon", e);
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            pendingResult.finish();
        }
    }
}
