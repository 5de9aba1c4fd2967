package io.privonor.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** The stored campaigns whose app is installed on this device. */
final class PartnerAppFilter {

    /** Package name to campaign UUID, for each stored campaign whose package is installed. */
    Map<String, String> getPartnerApps(Context ctx) {
        Map<String, String> apps = new LinkedHashMap<>();
        PackageManager pm = ctx.getPackageManager();
        for (Campaign campaign : CampaignStore.getCampaigns(ctx)) {
            try {
                pm.getPackageInfo(campaign.getPackageName(), 0);
                apps.put(campaign.getPackageName(), campaign.getCampaignUuid());
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, or not visible to this app
            }
        }
        return apps;
    }
}
