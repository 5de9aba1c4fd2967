/*
 * Serializes partner-app checks through a static queue and reacts to package-added broadcasts. A
 * check reads the stored campaigns and matches them against the partner-app list. It sends an
 * install event for each matching campaign, then posts the partner-app list once. Whichever way a
 * check ends, the callback is notified and the next queued check starts. The head entry stays in
 * the queue while its check runs, so the queue size shows whether a check is in progress.
 */
package io.privonor.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

import common.NetworkException;

/**
 * This receiver is triggered when new packages are installed on the device. If the installed package was a partner app,
 * we trigger a check that will send out an event to the backend.
 */
public class PrivonorPackageInstallReceiver extends BroadcastReceiver {

    /**
     * Each entry pairs a context with an optional callback. The head is the running check and is
     * removed only by processNextCheck.
     */
    private static final ConcurrentLinkedQueue<Pair<Context, InstallCallback>> pendingChecks = new ConcurrentLinkedQueue<>();


    /**
     * Called once a partner app check has finished.
     * Checks if there is another check waiting and starts it.
     */
    static void onCheckFinished() {
        processNextCheck();
    }

    /**
     * Enqueues a partner app check. If no other check was waiting, then it will start the check immediately.
     *
     * @param ctx the context
     */
    static void enqueueCheck(Context ctx) {
        // Adding first and then testing size > 1 decides the order. If the queue was empty, this
        // entry becomes the head and starts at once; otherwise it waits until processNextCheck
        // peeks it.
        pendingChecks.add(new Pair<Context, InstallCallback>(ctx, null));

        if (pendingChecks.size() > 1) {
            return;
        }

        checkInstalledPartnerApps(ctx, null);
    }

    static void enqueueCheckWithCallback(Context ctx, InstallCallback callback) {
        pendingChecks.add(new Pair<>(ctx, callback));

        if (pendingChecks.size() > 1) {
            return;
        }

        checkInstalledPartnerApps(ctx, callback);
    }

    /**
     * Starts the next partner app check if there is another one waiting in the queue.
     */
    private static void processNextCheck() {
        // remove throws NoSuchElementException on an empty queue, so this must only run when the
        // finished check's entry is still at the head.
        pendingChecks.remove();

        if (pendingChecks.size() > 0) {
            Pair<Context, InstallCallback> nextPair = pendingChecks.peek();
            // peek leaves the entry in place so it becomes the new running check.
            checkInstalledPartnerApps(nextPair.first, nextPair.second);
        }
    }

    /**
     * Checks which partner apps the user has installed. If there is any, it notifies the backend about that.
     *
     * @param ctx the context
     */
    private static void checkInstalledPartnerApps(final Context ctx, final InstallCallback callback) {
        // Without a context no campaigns can be read, so the check ends at once and the queue
        // moves on.
        if (ctx == null) {
            if (callback != null) {
                callback.onComplete();
            }
            processNextCheck();
            return;
        }

        final Collection<Campaign> campaigns = CampaignStore.getCampaigns(ctx);
        if (campaigns.isEmpty()) {
            // No active campaigns available, no need to check.
            if (callback != null) {
                callback.onComplete();
            }
            processNextCheck();
            return;
        }

        boolean partnerAppFound = false;
        Map<String, String> appConfig = new PartnerAppFilter().getPartnerApps(ctx);
        for (Campaign campaign : campaigns) {

            // A campaign counts as a partner app only if its click UUID passes PartnerAppMatcher
            // and its package is a key in the partner-app map.
            if (PartnerAppMatcher.matches(campaign.getClickUuid())) {
                final String appID = campaign.getPackageName();
                // it's not a partner app
                if (!appConfig.containsKey(appID)) {
                    continue;
                }

                partnerAppFound = true;
                Logger.logPublic("Installed app " + campaign.getPackageName() + ".");
                Logger.debug("Playtime", campaign.getPackageName() + " is partner app.");
                try {

                    JSONObject event = new JSONObject();
                    event.put("AppID", campaign.getPackageName());
                    event.put("ClickUUID", campaign.getClickUuid());
                    event.put("ViewUUID", campaign.getViewUuid());
                    try {
                        // The two timestamps are added only if the package can be looked up;
                        // otherwise the event is sent without them.
                        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(campaign.getPackageName(), 0);
                        event.put("InstalledAt", AppUtils.formatTimestamp(packageInfo.firstInstallTime));
                        event.put("AppUpdatedAt", AppUtils.formatTimestamp(packageInfo.lastUpdateTime));
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package may not be visible to this app, so its install times cannot be read.
                        Logger.info("Playtime", "Cannot get the first install and last update time of " + campaign.getPackageName() + " because of Android 11 restrictions.");
                    }

                    // One event is sent per matching campaign. An exception here is reported and
                    // the loop moves on to the next campaign.
                    BackendClient.getInstance(ctx).sendUserEvent(ctx,
                            "app_installed", "system", null, event, null
                    );
                } catch (Exception e) {
                    Logger.reportException("Pokemon", e);
                }
            }
        }

        if (partnerAppFound) {
            try {
                // All values of the partner-app map are posted, not only the matched ones. The
                // queue moves on only from the response or error handler, so the next check waits
                // for this network call.
                BackendClient.getInstance(ctx).postInstalledPartnerApps(ctx, appConfig.values(), new BackendCallback(ctx) {
                    @Override
                    public final void onJsonResponse(JSONObject jsonObject) {
                        super.onJsonResponse(jsonObject);
                        if (callback != null) {
                            callback.onComplete();
                        }
                        onCheckFinished();
                    }

                    @Override
                    public final void onError(NetworkException error) {
                        super.onError(error);
                        if (callback != null) {
                            callback.onComplete();
                        }
                        onCheckFinished();
                    }
                });
            } catch (Exception e) {
                // If the request cannot be started, the check ends here so the queue does not stay
                // stuck on this entry.
                if (callback != null) {
                    callback.onComplete();
                }
                processNextCheck();
            }
        } else {
            if (callback != null) {
                callback.onComplete();
            }
            processNextCheck();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Only package-added broadcasts are handled. The package name is the scheme-specific
            // part of the data URI, e.g. "package:com.example" gives "com.example".
            if (!action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                return;
            }

            Uri data = intent.getData();
            if (data == null) {
                return;
            }

            String installedPackage = data.getSchemeSpecificPart();
            Logger.debug("Playtime", "Package " + installedPackage + " installed. Checking if partner app...");

            Campaign campaign = CampaignStore.getCampaign(context, installedPackage);
            if (campaign == null) {
                return;
            }

            // Packages with no stored campaign, or whose campaign is already marked installed,
            // start no background check.
            if (campaign.isInstalled()) {
                // The campaign is already marked as installed.
                return;
            }

            try {
                final InstalledAppsCheckTask installedAppsCheckTask = new InstalledAppsCheckTask();
                installedAppsCheckTask.execute(context);
            } catch (Exception e) {
                Logger.warnException("Playtime", "Exception while starting async task to check installed apps.", e);
            }
        } catch (Exception e) {
            Logger.reportException("Pokemon", e);
        }
    }
}
