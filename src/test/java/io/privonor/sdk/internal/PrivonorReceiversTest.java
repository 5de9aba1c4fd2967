/*
 * Exercises the SDK's action broadcast receiver and its package-install receiver under
 * Robolectric, against an in-process PrivonorBackend bound to a free loopback port. setUp starts
 * the server, writes its base address into the app's own manifest meta-data under
 * BackendClient.BASE_URL_KEY, and registers both SDK content providers under package-scoped
 * authorities, so the receivers read configuration and storage the way they would in a real app.
 * Each test seeds storage through SharedPreferencesProvider or the PartnerApp table, sends an
 * intent, and then polls with await, which keeps idling the main looper, until the backend's
 * recorded lists or the stored values change. tearDown stops the server, so each test gets a new
 * port and empty records.
 */
package io.privonor.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import privonor.PrivonorBackend;

/** The action and package-install receivers against the stand-in backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PrivonorReceiversTest {
    /**
     * The only device id the backend is started with, so it is the only one authorised; any other
     * id gets 403 on every device route.
     */
    private static final String DEVICE = "gaid-of-tester";
    private static final String PARTNER = "com.partner.game";
    /**
     * The click UUID stored with the partner campaign; the install event must carry it back
     * unchanged as ClickUUID.
     */
    private static final String CLICK = "0f8fad5b-d9cb-469f-a165-70867728950e";

    private final Application app = RuntimeEnvironment.getApplication();
    private PrivonorBackend backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl reports the port actually bound.
        backend = new PrivonorBackend(0, Collections.singleton(DEVICE));
        backend.start();
        String pkg = app.getPackageName();
        // Robolectric's package info for the app under test is mutable, so putting the URL into
        // its metaData is enough for the SDK to find the backend; one test removes it again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData
                .putString(BackendClient.BASE_URL_KEY, backend.baseUrl());
        // The authorities must be the package name plus these suffixes, or resolver calls from the
        // SDK and from storePartnerCampaign would find no provider.
        Robolectric.setupContentProvider(SharedPreferencesProvider.class, pkg + ".io.privonor.sdk.contentprovider.sharedpreferences.AUTHORITY");
        Robolectric.setupContentProvider(DatabaseContentProvider.class, pkg + ".io.privonor.sdk.contentprovider.database.AUTHORITY");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void diagReturnsTheDiagnosticBundle() throws Exception {
        // One campaign, marked installed, with usage 5000, which the diag bundle reports as
        // campaign_count 1, installed_campaign_count 1 and valid_usage_millis 5000.
        storePartnerCampaign(true);
        // The key stored under "h" is returned as api_key, and the counters dk_stat_l and
        // dk_stat_p come back as tll_load_crash_count 3 and tll_load_no_package_count 5.
        new SharedPreferencesProvider.Editor().putString("h", "key-1")
                .putLong("dk_stat_l", 3L).putLong("dk_stat_p", 5L).apply(app);

        // send returns the code, data and extras left by the receiver, so result[2] is the
        // diagnostic bundle.
        Object[] result = send(action(DEVICE, "set-1", "diag"));

        assertEquals(Activity.RESULT_OK, result[0]);
        Bundle diag = (Bundle) result[2];
        assertEquals("diag", diag.getString("operation_type"));
        assertEquals("key-1", diag.getString("api_key"));
        assertEquals(1L, diag.getLong("campaign_count"));
        assertEquals(1L, diag.getLong("installed_campaign_count"));
        assertEquals(5000L, diag.getLong("valid_usage_millis"));
        // the authorisation itself was counted before the bundle was built
        assertEquals(1L, diag.getLong("successful_net_req_count"));
        assertEquals(3L, diag.getLong("tll_load_crash_count"));
        assertEquals(5L, diag.getLong("tll_load_no_package_count"));
    }

    @Test
    public void testUserIsRecordedByTheBackend() throws Exception {
        Object[] result = send(action(DEVICE, "set-1", "test_user"));

        assertEquals(Activity.RESULT_OK, result[0]);
        assertNull(result[2]);
        // The test user may be recorded after the broadcast result arrives, so the check polls
        // instead of asserting once.
        await(() -> backend.testUsers.contains(DEVICE));
    }

    @Test
    public void postDataReturnsTheStoredDumpsReportId() throws Exception {
        new SharedPreferencesProvider.Editor().putString("h", "key-2").apply(app);

        Object[] result = send(action(DEVICE, "set-1", "post_data"));

        assertEquals(Activity.RESULT_OK, result[0]);
        Bundle bundle = (Bundle) result[2];
        assertEquals("post_data", bundle.getString("operation_type"));
        // The bundle's report_id is the key the backend generated for the dump, and the dump body
        // carries the preferences, including "h".
        String dump = backend.dumps.get(bundle.getString("report_id"));
        assertEquals("key-2", new JSONObject(dump).getJSONObject("preferences").getString("h"));
        assertTrue(bundle.getLong("creation_time") > 0);
    }

    @Test
    public void enableAndDisableLogSetTheStoredFlag() throws Exception {
        assertEquals(Activity.RESULT_OK, send(action(DEVICE, "set-1", "enable_log"))[0]);
        assertTrue(SharedPreferencesProvider.getBoolean(app, "bp", false));

        assertEquals(Activity.RESULT_OK, send(action(DEVICE, "set-1", "disable_log"))[0]);
        // The default here is true, so reading false shows that disable_log really wrote the flag.
        assertEquals(false, SharedPreferencesProvider.getBoolean(app, "bp", true));
    }

    @Test
    public void unknownDeviceAbortsAndCountsTheFailedRequest() throws Exception {
        // The backend answers 403 to the unknown id, the receiver aborts, and dk_stat_h rises from
        // 0 to 1; a request list holding only "authorize" shows that no further route was tried.
        awaitAborted(action("gaid-unknown", "set-1", "diag"));
        await(() -> SharedPreferencesProvider.getLong(app, "dk_stat_h", 0L) == 1L);
        assertEquals(Collections.singletonList("authorize"), backend.requests);
    }

    @Test
    public void missingExtrasOrAnEmptyIdentifierAbortWithoutAskingTheBackend() throws Exception {
        // With a null gaid the helper adds none of the three extras; the second intent has every
        // extra but an empty appSetId, and neither one reaches the backend.
        awaitAborted(action(null, null, null));
        awaitAborted(action(DEVICE, "", "diag"));
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void withoutABackendAddressTheBroadcastEndsUnchanged() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .remove(BackendClient.BASE_URL_KEY);

        // RESULT_CANCELED is the initial code that send passes in, so getting it back means no
        // receiver set a result.
        assertEquals(Activity.RESULT_CANCELED, send(action(DEVICE, "set-1", "diag"))[0]);
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void packageAddedForAStoredPartnerCampaignSendsTheInstallAndPostsPartnerApps() throws Exception {
        // The campaign starts as not installed, and the package-added broadcast for PARTNER is
        // what triggers the install event.
        storePartnerCampaign(false);
        // Robolectric drops the manifest filter's <data android:scheme="package"/>: put it back
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver() instanceof PrivonorPackageInstallReceiver) {
                registered.getIntentFilter().addDataScheme("package");
            }
        }

        // The package name travels in the data URI after the "package:" scheme, which is why the
        // filter needs that scheme added back.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PARTNER)));

        // Waits for the partner-apps post, since the asserted request order puts it after the
        // install event.
        await(() -> backend.partnerApps.size() == 1);
        JSONObject event = new JSONObject(backend.events.get(0));
        assertEquals("app_installed", event.getString("name"));
        assertEquals(PARTNER, event.getJSONObject("data").getString("AppID"));
        assertEquals(CLICK, event.getJSONObject("data").getString("ClickUUID"));
        // The partner-apps body lists the stored campaign's UUID, "campaign-1", as its first app.
        assertEquals("campaign-1", new JSONObject(backend.partnerApps.get(0)).getJSONArray("apps").getString(0));
        assertEquals(Arrays.asList("events", "partner-apps"), backend.requests);
    }

    @Test
    public void queuedChecksRunOneAfterAnother() throws Exception {
        storePartnerCampaign(false);
        List<String> done = Collections.synchronizedList(new ArrayList<>());

        // Two checks queued back to back; each callback runs when its check is done.
        PrivonorPackageInstallReceiver.enqueueCheckWithCallback(app, () -> done.add("first"));
        PrivonorPackageInstallReceiver.enqueueCheckWithCallback(app, () -> done.add("second"));

        await(() -> done.size() == 2);
        assertEquals(Arrays.asList("first", "second"), done);
        // Each check's two requests come before the next check's, so the second check did not
        // start until the first had posted.
        assertEquals(Arrays.asList("events", "partner-apps", "events", "partner-apps"), backend.requests);
    }

    /** A clicked campaign of an installed partner app, stored as the SDK stores campaigns. */
    private void storePartnerCampaign(boolean installed) {
        // Registers PARTNER with the shadow package manager so the package exists on the device.
        PackageInfo info = new PackageInfo();
        info.packageName = PARTNER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PARTNER;
        shadowOf(app.getPackageManager()).installPackage(info);

        Bundle entry = new Bundle();
        entry.putString("package_name", PARTNER);
        entry.putBoolean("installed", installed);
        entry.putString("click_uuid", CLICK);
        entry.putString("view_uuid", "view-1");
        entry.putString("campaign_uuid", "campaign-1");
        entry.putLong("usage", 5000L);
        // The insert call's extras give the number of entries under "count" and each entry under
        // its index as a string key, here a single entry under "0".
        Bundle extras = new Bundle();
        extras.putInt("count", 1);
        extras.putBundle("0", entry);
        // Goes through the content resolver to the DatabaseContentProvider registered in setUp,
        // just as the SDK stores campaigns.
        app.getContentResolver().call(DatabaseContentProvider.buildUri(app, "PartnerApp"), "insert_partner_app", "PartnerApp", extras);
    }

    private static Intent action(String gaid, String appSetId, String action) {
        Intent intent = new Intent("io.privonor.sdk.PRIVONOR_ACTION");
        // A null gaid leaves out all three extras, not just "a", giving an intent with no extras
        // at all.
        if (gaid != null) {
            intent.putExtra("a", gaid).putExtra("b", appSetId).putExtra("c", action);
        }
        return intent;
    }

    /** Sends the action as an ordered broadcast and returns its result: code, data, extras. */
    private Object[] send(Intent intent) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The anonymous receiver runs last in the ordered broadcast and captures what the SDK
        // receiver left; getResultExtras(false) gives null rather than an empty bundle when no
        // extras were set.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result.set(new Object[]{getResultCode(), getResultData(), getResultExtras(false)});
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        await(() -> result.get() != null);
        return result.get();
    }

    /** Sends the action and waits until the broadcast has ended, aborted. */
    private void awaitAborted(Intent intent) throws InterruptedException {
        // Uses the first receiver registered for the action; a new original pending result after
        // send shows that a new delivery happened, and that delivery must have aborted the
        // broadcast.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).get(0);
        BroadcastReceiver.PendingResult before = shadowOf(receiver).getOriginalPendingResult();
        send(intent);
        BroadcastReceiver.PendingResult now = shadowOf(receiver).getOriginalPendingResult();
        assertTrue(now != before && now.getAbortBroadcast());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 seconds; each round runs the main looper's pending tasks and sleeps 10 ms, and
        // the test fails with "timed out" once the deadline passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
