/*
 * Receives action broadcasts and hands each one to a background ActionTask. goAsync keeps the
 * broadcast open so the task can set the result later. The class also builds the two result
 * bundles that ActionTask returns. One is a diagnostic snapshot assembled from stored preference
 * values, the campaign store and system usage statistics. The other is a small bundle for a data
 * post. Both are built fresh on each call, and nothing is cached between calls.
 */
package io.privonor.sdk.internal;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;
import java.util.Map;

import common.SdkFraudCheckingResponse;

public class PrivonorActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        Logger.verbose("PrivonorActionReceiver", "Received PrivonorAction");
        // goAsync must be called here, on the receiver's thread, before onReceive returns. The
        // PendingResult it returns is what ActionTask later finishes or aborts; without it the
        // broadcast would complete as soon as this method returned.
        final PendingResult result = goAsync();
        try {
            // A separate thread runs the task because it may block on network calls. If starting
            // the thread throws, the exception is only logged and the pending result is not
            // touched.
            new Thread(new ActionTask(intent, result, context)).start();
        } catch (Exception e) {
            Logger.warnException("PrivonorActionReceiver", "Encountered Exception while handling PRIVONOR_ACTION: ", e);
        }
    }

    /**
     * Reads all preference values in one multi-query, then walks the campaigns to sum tracked
     * usage and, for installed campaigns, the system's foreground time. Each query names a key and
     * the type it is read as, and the bundle below reads the values back by the same keys with
     * fallbacks.
     */
    static Bundle buildDiagnosticBundle(Context context) {
        SharedPreferencesProvider.MultiResult multiResult = SharedPreferencesProvider.getMultiple(context,
                new SharedPreferencesProvider.Param[]{
                        new SharedPreferencesProvider.Param("h", "string"),
                        new SharedPreferencesProvider.Param("i", "boolean"),
                        new SharedPreferencesProvider.Param("m", "int"),
                        new SharedPreferencesProvider.Param("bo", "boolean"),
                        new SharedPreferencesProvider.Param("q", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_a", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_b", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_c", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_d", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_e", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_f", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_g", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_h", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_i", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_j", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_k", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_l", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_p", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_m", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_n", "long"),
                        new SharedPreferencesProvider.Param("dk_stat_o", "long"),
                        new SharedPreferencesProvider.Param("bp", "boolean")});

        // The campaign count is the map size, so it counts one campaign per package key.
        Map<String, Campaign> activeCampaigns = CampaignStore.getCampaignsByPackage(context);
        long campaignCount = activeCampaigns.size();
        long installedCount = 0L;
        long validUsageMillis = 0L;

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Aggregates stats from time 0 up to now, i.e. over all history the system keeps. The
        // result maps package names to stats; if no package matches, system_usage_aggregate stays
        // 0.
        Map<String, UsageStats> aggregateUsageStats = usm.queryAndAggregateUsageStats(0, System.currentTimeMillis());
        long systemUsageAggregate = 0L;
        // Tracked usage is summed over every campaign, installed or not, while system foreground
        // time is summed only for installed campaigns found in the stats map. Example: campaign A
        // is installed with 5000 ms tracked and 8000 ms foreground, and campaign B is not
        // installed with 2000 ms tracked. The result is valid 7000, installed 1, system 8000.
        for (Campaign campaign : activeCampaigns.values()) {
            validUsageMillis += campaign.getUsageMillis();
            if (campaign.isInstalled()) {
                installedCount++;

                if (aggregateUsageStats.containsKey(campaign.getPackageName())) {
                    UsageStats usageStats = aggregateUsageStats.get(campaign.getPackageName());
                    // Skipping here only omits this package's foreground time; installedCount was
                    // already incremented above.
                    if (usageStats == null) {
                        continue;
                    }
                    systemUsageAggregate += usageStats.getTotalTimeInForeground();
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("operation_type", "diag");
        bundle.putString("package_name", context.getPackageName());
        bundle.putString("app_name", AppUtils.getAppName(context));
        bundle.putString("sdk_version", "Privonor SDK v3.0.0");
        // "Unknown" is reported when no string is stored under key "h".
        bundle.putString("api_key", multiResult.getString("h", "Unknown"));
        bundle.putString("environment", AppUtils.formatBuildValue("production"));
        bundle.putString("sdk_variant", AppUtils.formatBuildValue("standard"));
        bundle.putString("build_type", AppUtils.formatBuildValue("release"));
        bundle.putBoolean("tos_accepted", multiResult.getBoolean("i"));
        bundle.putBoolean("usage_allowed", AppUtils.isUsageAllowed(context));
        // fraud_blocked is true only when the int stored under "m" equals the code for status 2.
        // With nothing stored, the default is the code for status 1, so the flag is false.
        bundle.putBoolean("fraud_blocked", multiResult.getInt("m", SdkFraudCheckingResponse.toCode(1)) == SdkFraudCheckingResponse.toCode(2));
        bundle.putBoolean("test_user", multiResult.getBoolean("bo"));
        bundle.putLong("target_sdk_version", AppUtils.getTargetSdkVersion(context));
        bundle.putLong("version_code", 92L);
        bundle.putLong("pre_release_version", 0L);
        bundle.putLong("campaign_count", campaignCount);
        bundle.putLong("installed_campaign_count", installedCount);
        // Every counter falls back to 0 when it was never stored, so a missing value reads as zero
        // rather than failing.
        bundle.putLong("last_usage_job_run_time", multiResult.getLong("q", 0L));
        bundle.putLong("valid_usage_millis", validUsageMillis);
        bundle.putLong("system_usage_aggregate", systemUsageAggregate);
        bundle.putLong("failed_db_query_count", multiResult.getLong("dk_stat_a", 0L));
        bundle.putLong("failed_prefs_query_count", multiResult.getLong("dk_stat_b", 0L));
        bundle.putLong("usage_job_run_count", multiResult.getLong("dk_stat_c", 0L));
        bundle.putLong("total_usage_millis", multiResult.getLong("dk_stat_d", 0L));
        bundle.putLong("usage_error_count", multiResult.getLong("dk_stat_e", 0L));
        bundle.putLong("successful_net_req_count", multiResult.getLong("dk_stat_f", 0L));
        bundle.putLong("successful_net_event_req_count", multiResult.getLong("dk_stat_g", 0L));
        bundle.putLong("failed_net_req_count", multiResult.getLong("dk_stat_h", 0L));
        bundle.putLong("failed_net_event_req_count", multiResult.getLong("dk_stat_i", 0L));
        bundle.putLong("tll_load_resolved_count", multiResult.getLong("dk_stat_j", 0L));
        bundle.putLong("tll_load_timeout_count", multiResult.getLong("dk_stat_k", 0L));
        bundle.putLong("tll_load_crash_count", multiResult.getLong("dk_stat_l", 0L));
        bundle.putLong("tll_load_no_package_count", multiResult.getLong("dk_stat_p", 0L));
        bundle.putLong("tll_load_too_many_retry_count", multiResult.getLong("dk_stat_m", 0L));
        bundle.putLong("tll_load_fail_unknown_count", multiResult.getLong("dk_stat_n", 0L));
        bundle.putLong("tll_market_launch_fail_count", multiResult.getLong("dk_stat_o", 0L));
        bundle.putBoolean("persisting_logs", multiResult.getBoolean("bp"));
        return bundle;
    }

    /**
     * The creation time is sent as epoch milliseconds; creationTime must be non-null because
     * getTime is called on it.
     */
    static Bundle buildPostDataBundle(Context context, String reportUUID, Date creationTime) {
        Bundle bundle = new Bundle();
        bundle.putString("operation_type", "post_data");
        bundle.putString("package_name", context.getPackageName());
        bundle.putString("app_name", AppUtils.getAppName(context));
        bundle.putString("report_id", reportUUID);
        bundle.putLong("creation_time", creationTime.getTime());
        return bundle;
    }

}
