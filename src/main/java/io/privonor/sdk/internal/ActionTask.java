/*
 * Runs one received action off the main thread. It checks the intent extras and asks the backend
 * to authorize the action for the two identifiers. Only a successful response of any kind carries
 * out the action and completes the broadcast through the shared PendingResult, while missing data
 * or a network error aborts the broadcast instead. Once the receiver hands the PendingResult over,
 * this task owns it and finishes it on every path; each action branch sets its own result.
 */
package io.privonor.sdk.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import common.NetworkException;

/**
 * Holds the intent, the pending broadcast result and the context captured when the broadcast was
 * received.
 */
final class ActionTask implements Runnable {
    final Intent intent;
    final BroadcastReceiver.PendingResult result;
    final Context context;

    ActionTask(Intent intent, BroadcastReceiver.PendingResult result, Context context) {
        this.intent = intent;
        this.result = result;
        this.context = context;
    }

    @Override
    public final void run() {
        // The extras carry the two identifiers under "a" and "b" and the action name under "c".
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.warn("PrivonorActionReceiver", "aborting broadcast because of missing data.");
            result.abortBroadcast();
            result.finish();
            return;
        }

        final String gaid = extras.getString("a");
        final String appSetId = extras.getString("b");
        final String action = extras.getString("c");
        // Empty strings are treated like absent ones, so all three values must be non-empty before
        // the backend is called.
        if (gaid == null || appSetId == null || action == null || gaid.isEmpty() || appSetId.isEmpty() || action.isEmpty()) {
            Logger.warn("PrivonorActionReceiver", "aborting broadcast because of missing identifiers.");
            result.abortBroadcast();
            result.finish();
            return;
        }

        try {
            // Every success handler, whatever its payload type, calls respond(); the payload
            // itself is ignored.
            BackendClient.getInstance(context).authorizeAction(context, gaid, appSetId, new BackendCallback(context) {
                @Override
                public final void onStringResponse(String s) {
                    respond();
                }

                @Override
                public final void onJsonArrayResponse(JSONArray jsonArray) {
                    respond();
                }

                @Override
                public final void onJsonResponse(JSONObject jsonObject) {
                    respond();
                }

                @Override
                public final void onError(NetworkException error) {
                    // The broadcast is aborted and finished without setting any result data before
                    // the error is logged and passed to the base handler.
                    result.abortBroadcast();
                    result.finish();
                    Logger.warnException("PrivonorActionReceiver", "aborting broadcast due to network error", error);
                    super.onError(error);
                }

                @Override
                public final void onBinaryResponse(byte[] bytes) {
                    respond();
                }

                private void respond() {
                    // The action string picks the branch. Each completed branch uses RESULT_OK
                    // with the current time in milliseconds, as text, for the result data.
                    if ("diag".equals(action)) {
                        Bundle bundle = PrivonorActionReceiver.buildDiagnosticBundle(context);
                        result.setResult(Activity.RESULT_OK, String.valueOf(System.currentTimeMillis()), bundle);
                        result.finish();
                        Logger.verbose("PrivonorActionReceiver", "returned diagnostic data.");

                    } else if ("test_user".equals(action)) {

                        try {
                            // Test user creation is started without a callback, so the broadcast
                            // is finished straight away whether or not it succeeds. A failure to
                            // get the client is only logged.
                            BackendClient.getInstance(context).createTestUser(context,
                                    gaid,
                                    appSetId);
                        } catch (Exception exception) {
                            Logger.warnException("PrivonorActionReceiver", "Exception while creating backend instance", exception);
                        }
                        result.setResult(Activity.RESULT_OK, String.valueOf(System.currentTimeMillis()), null);
                        result.finish();
                        Logger.verbose("PrivonorActionReceiver", "created test user");

                    } else if ("post_data".equals(action)) {

                        try {
                            // When the call is started, the broadcast stays open and
                            // PixiePostDumpCallback receives this callback object and the context.
                            // Only when the call throws is the result set and finished here.
                            BackendClient.getInstance(context).postDataDump(context, gaid, appSetId, new PixiePostDumpCallback(this, context));
                        } catch (Exception exception) {
                            result.setResult(Activity.RESULT_OK, String.valueOf(System.currentTimeMillis()), null);
                            result.finish();
                            Logger.errorException("PrivonorActionReceiver", "Exception while creating backend instance", exception);
                        }
                        Logger.verbose("PrivonorActionReceiver", "posted data dump");

                    } else if ("enable_log".equals(action)) {
                        setLoggingEnabled(true);
                        Logger.verbose("PrivonorActionReceiver", "enabled logging");

                    } else if ("disable_log".equals(action)) {
                        setLoggingEnabled(false);
                        Logger.verbose("PrivonorActionReceiver", "disabled logging");

                    } else {
                        // An unknown action ends the broadcast with its result unchanged.
                        result.finish();
                    }
                }

                // Writes the flag under "bp", the same key the diagnostic bundle reports as
                // persisting_logs, then completes the broadcast with no extras.
                private void setLoggingEnabled(boolean enabled) {
                    new SharedPreferencesProvider.Editor()
                            .putBoolean("bp", enabled)
                            .apply(context);
                    result.setResult(Activity.RESULT_OK,
                            String.valueOf(System.currentTimeMillis()),
                            null);
                    result.finish();
                }
            });
        } catch (Exception e) {
            // If the client cannot be obtained, the exception is logged and the broadcast ends with
            // its result unchanged.
            Logger.warnException("PrivonorActionReceiver", "Exception while creating backend instance.", e);
            result.finish();
        }
    }

    /**
     * Ends the post_data broadcast with the stored dump's report id and creation time. An error
     * goes to the authorising callback, which aborts the broadcast.
     */
    final class PixiePostDumpCallback extends BackendCallback {
        private final BackendCallback authorization;

        PixiePostDumpCallback(BackendCallback authorization, Context context) {
            super(context);
            this.authorization = authorization;
        }

        @Override
        final void onJsonResponse(JSONObject answer) {
            result.setResult(Activity.RESULT_OK, String.valueOf(System.currentTimeMillis()),
                    PrivonorActionReceiver.buildPostDataBundle(context, answer.optString("report_id"), new Date(answer.optLong("created_at"))));
            result.finish();
        }

        @Override
        final void onError(NetworkException error) {
            authorization.onError(error);
        }
    }
}
