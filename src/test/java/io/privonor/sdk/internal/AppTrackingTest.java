/*
 * Tests the SDK's usage tracking against Robolectric's shadows. It covers startup scheduling,
 * passes run from the service and from the alarm broadcast, failure accounting, sessions that span
 * passes, and the lease that keeps two passes apart. setUp gives each test a fresh database
 * helper, one partner campaign seeded with 1000 of usage, and the partner package installed with
 * first install time 1234. Usage events go to the shadow UsageStatsManager, waitFor idles the main
 * looper until a pass is done, and results are read back through the content provider and
 * SharedPreferencesProvider. AppTrackingJobTest reuses the package-private helpers.
 */
package io.privonor.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppTrackingTest {
    static final String PARTNER = "com.partner.game";
    Application app;
    /**
     * Set once in setUp; usage events are placed relative to it, so expected rows can be written
     * as offsets.
     */
    long now;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        now = System.currentTimeMillis();
        // Reset before seeding so the campaign insert goes into a freshly opened helper.
        resetDatabase();
        Bundle campaign = new Bundle();
        campaign.putString("package_name", PARTNER);
        campaign.putLong("usage", 1000L);
        Bundle extras = new Bundle();
        extras.putBundle("0", campaign);
        // count tells the bulk call how many numbered bundles, "0" up to count minus one, to read.
        extras.putInt("count", 1);
        app.getContentResolver().call(DatabaseContentProvider.buildUri(app, "PartnerApp"), "insert_partner_app", "PartnerApp", extras);

        PackageInfo partner = new PackageInfo();
        partner.packageName = PARTNER;
        partner.firstInstallTime = 1234L;
        partner.applicationInfo = new ApplicationInfo();
        partner.applicationInfo.packageName = PARTNER;
        // Installed so that the app-list sync finds the partner with install time 1234.
        shadowOf(app.getPackageManager()).installPackage(partner);
    }

    @Test
    public void sdkStartSchedulesJobAndAlarmAndStartsService() throws Exception {
        Field started = SdkInitializer.class.getDeclaredField("started");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);

        SdkInitializer.ensureInitialized(app);

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(AppTrackingJob.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AppTrackingAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // One start covers all three mechanisms: a periodic job, an alarm aimed at
        // AppTrackingAlarmReceiver, and AppTrackingService started directly.
        assertEquals(AppTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void servicePassTracksCampaignUsageSyncsAppsAndAsksForUsageAccess() throws Exception {
        addEvent(PARTNER, now - 120000L, UsageEvents.Event.ACTIVITY_RESUMED);
        addEvent("com.other.app", now - 110000L, UsageEvents.Event.ACTIVITY_RESUMED);
        // The partner session runs from 120 s to 60 s before now. Another app resuming in between
        // neither ends it nor gets a row, so one row of 60000 ms is expected.
        addEvent(PARTNER, now - 60000L, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ServiceController<AppTrackingService> service = Robolectric.buildService(AppTrackingService.class).create();
        // The usage-access notification serves as the sign that the service's pass has got far
        // enough for the checks below.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        service.destroy();

        assertActivityRows(PARTNER + ":" + (now - 120000L) + "-" + (now - 60000L));
        assertEquals(1000L + 60000L, campaignUsage());
        assertEquals(60000L, SharedPreferencesProvider.getLong(app, "dk_stat_d", 0L));
        // q ends at or after the test's start time; the failing and lease tests expect it to stay
        // 0 when a pass does not complete.
        assertTrue(SharedPreferencesProvider.getLong(app, "q", 0L) >= now);
        assertEquals(Long.valueOf(1234L), appListInstallTime(PARTNER));
        Notification request = shadowOf(nm).getAllNotifications().get(0);
        // The request's content intent opens the usage access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(request.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void alarmPassCountsTheRunAndFinishesTheBroadcast() throws Exception {
        addEvent(PARTNER, now - 30000L, UsageEvents.Event.ACTIVITY_RESUMED);
        addEvent(PARTNER, now - 20000L, UsageEvents.Event.ACTIVITY_PAUSED);

        sendAlarmAndWaitForItsEnd();

        assertActivityRows(PARTNER + ":" + (now - 30000L) + "-" + (now - 20000L));
        // A 10000 ms session added to the seeded 1000 gives 11000.
        assertEquals(11000L, campaignUsage());
        assertEquals(1L, SharedPreferencesProvider.getLong(app, "dk_stat_c", 0L));
        assertEquals(Long.valueOf(1234L), appListInstallTime(PARTNER));
        // usage access is granted: nothing is asked
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void failingAlarmPassStillFinishesTheBroadcastAndCountsTheError() throws Exception {
        addEvent(PARTNER, now - 30000L, UsageEvents.Event.ACTIVITY_RESUMED);
        // The trigger aborts every UPDATE on PartnerApp, so adding usage to the campaign fails
        // partway through the pass.
        failCampaignWrites();
        try {
            sendAlarmAndWaitForItsEnd();

            assertEquals(1L, SharedPreferencesProvider.getLong(app, "dk_stat_e", 0L));
            assertEquals(0L, SharedPreferencesProvider.getLong(app, "dk_stat_c", 0L));
            // On failure only the error counter moves: neither the run counter nor q is written.
            assertEquals(0L, SharedPreferencesProvider.getLong(app, "q", 0L));
        } finally {
            resetDatabase();
        }
    }

    @Test
    public void sessionOpenThroughAPassWithoutEventsCountsAllItsTimeOnce() throws Exception {
        addEvent(PARTNER, now - 5000L, UsageEvents.Event.ACTIVITY_RESUMED);
        // Pass one sees a session still open since 5 s before now and closes a row at its own
        // time, firstPass.
        UsageTracker.Holder.getInstance().trackUsage(app);
        long firstPass = SharedPreferencesProvider.getLong(app, "q", 0L);
        // The sleeps keep each pass's time strictly later than the one before, so no stretch
        // between passes is empty.
        Thread.sleep(5L);
        UsageTracker.Holder.getInstance().trackUsage(app);
        long secondPass = SharedPreferencesProvider.getLong(app, "q", 0L);
        // The pause lands 1 ms after the second pass, so only the third pass sees the session end.
        addEvent(PARTNER, secondPass + 1L, UsageEvents.Event.ACTIVITY_PAUSED);
        Thread.sleep(5L);

        UsageTracker.Holder.getInstance().trackUsage(app);

        assertActivityRows(PARTNER + ":" + (now - 5000L) + "-" + firstPass, PARTNER + ":" + firstPass + "-" + secondPass,
                PARTNER + ":" + secondPass + "-" + (secondPass + 1L));
        // Worked sum: (firstPass minus (now minus 5000)) plus (secondPass minus firstPass) plus 1
        // telescopes to secondPass + 1 - (now - 5000). Each stretch is counted exactly once, in
        // the counter and in the campaign.
        assertEquals(secondPass + 1L - (now - 5000L), SharedPreferencesProvider.getLong(app, "dk_stat_d", 0L));
        assertEquals(1000L + secondPass + 1L - (now - 5000L), campaignUsage());
    }

    @Test
    public void passWhileAnotherHoldsTheLeaseCountsNothing() {
        addEvent(PARTNER, now - 30000L, UsageEvents.Event.ACTIVITY_RESUMED);
        // The test takes the lease itself and never gives it back, so the pass finds it held.
        assertNotNull(SharedPreferencesProvider.requestSemaphore(app));

        UsageTracker.Holder.getInstance().trackUsage(app);

        // No rows and an untouched q show that the pass returned without tracking.
        assertActivityRows();
        assertEquals(0L, SharedPreferencesProvider.getLong(app, "q", 0L));
    }

    /** The database helper is one per process; each test gets a new one on its own database file. */
    static void resetDatabase() throws Exception {
        // Closing releases the old helper's database before the static instance is cleared, so the
        // next provider access builds a new helper.
        if (databaseHelper() != null) {
            databaseHelper().close();
        }
        helperField().set(null, null);
    }

    /** Makes the database refuse writes to the campaigns, as a full disk does. */
    static void failCampaignWrites() throws Exception {
        // Needs a live helper, so it works only after setUp has opened the database. Inserts and
        // the other tables are left alone by the trigger.
        databaseHelper().getWritableDatabase().execSQL("CREATE TRIGGER full_disk BEFORE UPDATE ON PartnerApp"
                + " BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
    }

    private static SQLiteOpenHelper databaseHelper() throws Exception {
        return (SQLiteOpenHelper) helperField().get(null);
    }

    private static Field helperField() throws Exception {
        // The nested helper is found by its binary name with '$', and its static instance field is
        // opened for writing.
        Field instance = Class.forName(DatabaseContentProvider.class.getName() + "$DatabaseHelper").getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    /** The alarm's broadcast, ordered so that its result receiver tells when the receiver finished it. */
    private void sendAlarmAndWaitForItsEnd() throws Exception {
        final AtomicBoolean finished = new AtomicBoolean();
        // An ordered broadcast's result receiver runs only after AppTrackingAlarmReceiver has
        // finished the broadcast, so finished turns true only then.
        app.sendOrderedBroadcast(new Intent(app, AppTrackingAlarmReceiver.class), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.set(true);
            }
        }, null, 0, null, null);
        waitFor(finished::get);
    }

    void addEvent(String pkg, long time, int type) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(pkg, time, type);
    }

    void assertActivityRows(String... expected) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(DatabaseContentProvider.buildUri(app, "AppActivityLog"),
                new String[]{"package_name", "start", "stop", "is_partner_app"}, null, null, "start")) {
            while (c.moveToNext()) {
                // Every row must be flagged as a partner app.
                assertEquals(1, c.getInt(3));
                rows.append(c.getString(0)).append(':').append(c.getLong(1)).append('-').append(c.getLong(2)).append(' ');
            }
        }
        // Rows become "package:start-stop" joined by spaces; with no expected rows both sides are
        // empty.
        assertEquals(String.join(" ", expected), rows.toString().trim());
    }

    long campaignUsage() {
        try (Cursor c = app.getContentResolver().query(DatabaseContentProvider.buildUri(app, "PartnerApp"),
                new String[]{"usage"}, "package_name = ?", new String[]{PARTNER}, null)) {
            // The seeded campaign row must still exist.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    Long appListInstallTime(String pkg) {
        try (Cursor c = app.getContentResolver().query(DatabaseContentProvider.buildUri(app, "AppList"),
                new String[]{"installed_at"}, "package_name = ?", new String[]{pkg}, null)) {
            // null when the package has no app-list row.
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    /** Runs the main looper until the background pass has done what {@code done} checks. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each, so a little over five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // Idling runs the tasks posted to the main looper, such as callbacks that a background
            // pass hands back to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10L);
        }
        fail("the pass did not end");
    }
}
