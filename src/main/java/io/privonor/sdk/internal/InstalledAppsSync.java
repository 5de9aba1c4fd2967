/*
 * Collects every installed package with its first install time, application flags and aggregated
 * foreground time, and packs each one as a numbered Bundle. It hands the whole set to the database
 * provider in one call under the "insert_app_list_entry" method.
 */
package io.privonor.sdk.internal;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Writes every installed app into AppList (install time, application flags, the seconds the
 * system counted it in the foreground) with the database provider's bulk upsert.
 */
final class InstalledAppsSync {
    private InstalledAppsSync() {
    }

    static void sync(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Aggregation runs from epoch 0 to now, so it covers all the history the system keeps; a
        // package missing from the map gets 0.
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(0L, System.currentTimeMillis());
        Bundle extras = new Bundle();
        int count = 0;
        for (PackageInfo info : packages) {
            Bundle entry = new Bundle();
            entry.putString("package_name", info.packageName);
            entry.putLong("installed_at", info.firstInstallTime);
            entry.putInt("flags", info.applicationInfo != null ? info.applicationInfo.flags : 0);
            UsageStats usage = stats.get(info.packageName);
            // Integer division cuts milliseconds to whole seconds, so 2,999 ms gives 2.
            entry.putLong("seconds_sum", usage != null ? usage.getTotalTimeInForeground() / 1000L : 0L);
            // Entries are keyed "0", "1" and so on, and "count" tells the provider how many keys
            // to read.
            extras.putBundle(String.valueOf(count++), entry);
        }
        extras.putInt("count", count);
        context.getContentResolver().call(DatabaseContentProvider.buildUri(context, "AppList"),
                "insert_app_list_entry", "AppList", extras);
        Logger.debug("Playtime", "Synced " + count + " installed apps");
    }
}
