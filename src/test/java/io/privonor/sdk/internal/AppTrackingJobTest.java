/*
 * Runs the tracking pass through AppTrackingJob's JobService entry point, reusing
 * AppTrackingTest's seeded partner campaign, installed partner package, usage events and database
 * helpers. The first test checks a passing run: it records the session, adds its time to the
 * campaign and counters, syncs the app list, posts the usage-access request and does not
 * reschedule. The second test makes campaign writes fail and expects a reschedule and an error
 * count.
 */
package io.privonor.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class AppTrackingJobTest {
    private final AppTrackingTest tracking = new AppTrackingTest();
    private AppTrackingJob job;

    @Before
    public void setUp() throws Exception {
        tracking.setUp();
        job = Robolectric.buildService(AppTrackingJob.class).create().get();
    }

    @Test
    public void jobPassTracksUsageSyncsAppsCountsTheRunAndAsksForUsageAccess() throws Exception {
        long now = tracking.now;
        // A partner session from 90 s to 30 s before now, that is 60000 ms.
        tracking.addEvent(AppTrackingTest.PARTNER, now - 90000L, UsageEvents.Event.ACTIVITY_RESUMED);
        tracking.addEvent(AppTrackingTest.PARTNER, now - 30000L, UsageEvents.Event.ACTIVITY_PAUSED);
        // MODE_IGNORED means usage access is not granted, which is why one notification is
        // expected at the end.
        shadowOf((AppOpsManager) job.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), job.getPackageName(), AppOpsManager.MODE_IGNORED);

        // true tells the framework the work goes on after onStartJob returns; the job parameters
        // are null here.
        assertTrue(job.onStartJob(null));
        final ShadowJobService shadow = shadowOf(job);
        // Waits until the job reports itself finished through jobFinished, as the shadow records.
        AppTrackingTest.waitFor(shadow::getIsJobFinished);

        assertFalse(shadow.getIsRescheduleNeeded());
        tracking.assertActivityRows(AppTrackingTest.PARTNER + ":" + (now - 90000L) + "-" + (now - 30000L));
        // The seeded 1000 plus the 60000 ms session.
        assertEquals(1000L + 60000L, tracking.campaignUsage());
        // dk_stat_d holds the tracked time and dk_stat_c the number of completed runs.
        assertEquals(60000L, SharedPreferencesProvider.getLong(job, "dk_stat_d", 0L));
        assertEquals(1L, SharedPreferencesProvider.getLong(job, "dk_stat_c", 0L));
        assertEquals(Long.valueOf(1234L), tracking.appListInstallTime(AppTrackingTest.PARTNER));
        assertEquals(1, shadowOf((NotificationManager) job.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void failingPassAsksTheJobToReschedule() throws Exception {
        tracking.addEvent(AppTrackingTest.PARTNER, tracking.now - 30000L, UsageEvents.Event.ACTIVITY_RESUMED);
        // The trigger lives in the current helper's database, so the finally block replaces the
        // helper even when an assertion fails.
        AppTrackingTest.failCampaignWrites();
        try {
            job.onStartJob(null);
            final ShadowJobService shadow = shadowOf(job);
            AppTrackingTest.waitFor(shadow::getIsJobFinished);

            // A failed pass asks to be rescheduled and adds one to the error counter dk_stat_e.
            assertTrue(shadow.getIsRescheduleNeeded());
            assertEquals(1L, SharedPreferencesProvider.getLong(job, "dk_stat_e", 0L));
        } finally {
            AppTrackingTest.resetDatabase();
        }
    }
}
