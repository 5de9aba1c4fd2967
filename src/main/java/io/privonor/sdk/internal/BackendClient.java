/*
 * Sends JSON POST requests to the backend and hands back typed answers. getInstance must run
 * first: it reads the manifest address into the shared singleton's baseUrl, which post joins with
 * each call's path. Each request method builds a body that starts with the package name and app
 * set id, then post queues it on the one worker thread. On that thread, request sends the body and
 * classifies the answer, a stats counter is bumped in the SDK's preferences, and the callback gets
 * the answer or a NetworkException.
 */
package io.privonor.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.NetworkException;

/**
 * The SDK's client of the Privonor backend. Each call is one HTTP request, run on the client's
 * thread in the order the calls were made, whose answer reaches its BackendCallback. The backend's
 * base address is a setting: the meta-data {@link #BASE_URL_KEY} of the host app's manifest.
 * Answers are counted for the diagnostic bundle: dk_stat_f / dk_stat_h for successful / failed
 * requests, dk_stat_g / dk_stat_i for event requests.
 */
final class BackendClient {
    static final String BASE_URL_KEY = "io.privonor.sdk.BACKEND_URL";
    private static final String TAG = "PrivonorBackend";
    private static final int TIMEOUT_MILLIS = 15000;
    private static BackendClient instance;

    /**
     * One daemon worker runs requests one at a time in queue order, so a slow request delays later
     * ones. Callbacks run on this thread too, never on the caller's.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "privonor-backend");
        t.setDaemon(true);
        return t;
    });
    /**
     * Written by every getInstance and read by post on the calling thread; volatile so that
     * callers on other threads see the latest address.
     */
    private volatile String baseUrl;

    private BackendClient() {
    }

    /** Throws when the host app's manifest sets no backend address. */
    static synchronized BackendClient getInstance(Context context) throws PackageManager.NameNotFoundException {
        Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String base = meta == null ? null : meta.getString(BASE_URL_KEY);
        if (base == null) {
            throw new IllegalStateException("no backend address: set the meta-data " + BASE_URL_KEY);
        }
        // The instance and its worker thread are created once, but the address is refreshed from
        // the manifest on every call.
        if (instance == null) {
            instance = new BackendClient();
        }
        instance.baseUrl = base;
        return instance;
    }

    void authorizeAction(Context ctx, String gaid, String appSetId, BackendCallback callback) {
        post(ctx, devicePath(gaid, "authorize"), identifiers(ctx, appSetId), false, callback);
    }

    /**
     * With no callback, post only logs a failure and drops a successful answer.
     */
    void createTestUser(Context ctx, String gaid, String appSetId) {
        post(ctx, devicePath(gaid, "test-user"), identifiers(ctx, appSetId), false, null);
    }

    /** Posts the SDK's stored preferences; the answer carries the report id and creation time. */
    void postDataDump(Context ctx, String gaid, String appSetId, BackendCallback callback) {
        JSONObject body = identifiers(ctx, appSetId);
        put(body, "preferences", new JSONObject(SharedPreferencesProvider.getAll(ctx)));
        post(ctx, devicePath(gaid, "dumps"), body, false, callback);
    }

    /**
     * The only call counted as an event (dk_stat_g / dk_stat_i). org.json's put removes a key
     * whose value is null, so this body has no app_set_id, and a null label or data is left out
     * the same way.
     */
    void sendUserEvent(Context ctx, String name, String type, String label, JSONObject data, BackendCallback callback) {
        JSONObject body = identifiers(ctx, null);
        put(body, "name", name);
        put(body, "type", type);
        put(body, "label", label);
        put(body, "data", data);
        put(body, "time", AppUtils.formatTimestamp(System.currentTimeMillis()));
        post(ctx, "v1/events", body, true, callback);
    }

    void postInstalledPartnerApps(Context ctx, Collection<String> apps, BackendCallback callback) {
        JSONObject body = identifiers(ctx, null);
        put(body, "apps", new JSONArray(apps));
        post(ctx, "v1/partner-apps", body, false, callback);
    }

    /**
     * The id is URL-encoded so it stays one path segment, e.g. a slash in it becomes %2F. The
     * UnsupportedEncodingException that UTF-8 never raises must still be caught.
     */
    private static String devicePath(String gaid, String action) {
        try {
            return "v1/devices/" + URLEncoder.encode(gaid, "UTF-8") + "/" + action;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject identifiers(Context ctx, String appSetId) {
        JSONObject body = new JSONObject();
        put(body, "package_name", ctx.getPackageName());
        put(body, "app_set_id", appSetId);
        return body;
    }

    /**
     * Turns org.json's checked JSONException, e.g. for a non-finite number, into an unchecked one.
     */
    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void post(final Context ctx, String path, final JSONObject body, final boolean event, final BackendCallback callback) {
        // Joins with exactly one slash, whether or not the base ends in one: base ".../api" or
        // ".../api/" with "v1/events" both give ".../api/v1/events". The address is fixed here, so
        // a later getInstance does not affect queued requests.
        final String url = baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
        executor.execute(() -> {
            Object answer;
            try {
                answer = request(url, body);
            } catch (IOException | JSONException e) {
                answer = new NetworkException("request to " + url + " failed: " + e.getMessage(), e);
            }
            boolean failed = answer instanceof NetworkException;
            // Every request bumps one counter before its callback runs, e.g. a failed
            // sendUserEvent bumps dk_stat_i and a successful authorizeAction bumps dk_stat_f.
            new SharedPreferencesProvider.Editor()
                    .increment(failed ? (event ? "dk_stat_i" : "dk_stat_h") : (event ? "dk_stat_g" : "dk_stat_f"))
                    .apply(ctx);
            if (callback == null) {
                if (failed) {
                    Logger.warnException(TAG, "request failed", (NetworkException) answer);
                }
            } else if (failed) {
                callback.onError((NetworkException) answer);
            } else if (answer instanceof JSONObject) {
                callback.onJsonResponse((JSONObject) answer);
            } else if (answer instanceof JSONArray) {
                callback.onJsonArrayResponse((JSONArray) answer);
            } else if (answer instanceof String) {
                callback.onStringResponse((String) answer);
            } else {
                callback.onBinaryResponse((byte[]) answer);
            }
        });
    }

    /** POSTs the body as JSON; the answer by its content type: JSON, text or bytes. */
    private static Object request(String url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and each read may wait up to 15 seconds before a timeout IOException
            // fails the request.
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status of 400 or more fails before the body is read, so callbacks never see an
            // error body.
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            // The answer is typed by its Content-Type prefix. application/json, with any
            // parameters, is parsed: text starting with [ becomes a JSONArray and anything else a
            // JSONObject, so invalid JSON fails. A text/ type becomes a UTF-8 string, and a
            // missing or other type gives the raw bytes.
            String type = conn.getContentType() == null ? "" : conn.getContentType();
            if (type.startsWith("application/json")) {
                String text = bytes.toString("UTF-8").trim();
                return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            }
            return type.startsWith("text/") ? bytes.toString("UTF-8") : bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
