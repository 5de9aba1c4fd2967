/*
 * Holds one PartnerApp row as fixed values copied from a Cursor's current row in the constructor.
 * CampaignStore builds one per row as it walks a query, and the getters only hand back what was
 * read.
 */
package io.privonor.sdk.internal;

import android.database.Cursor;

/** A stored campaign: one row of the PartnerApp table. */
final class Campaign {
    private final String packageName;
    private final String clickUuid;
    private final String viewUuid;
    private final String campaignUuid;
    private final boolean installed;
    private final long usageMillis;

    /** Reads the cursor's current row. */
    Campaign(Cursor c) {
        // Each column is looked up by name, so a missing column throws IllegalArgumentException
        // instead of reading a wrong index.
        packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
        clickUuid = c.getString(c.getColumnIndexOrThrow("click_uuid"));
        viewUuid = c.getString(c.getColumnIndexOrThrow("view_uuid"));
        campaignUuid = c.getString(c.getColumnIndexOrThrow("campaign_uuid"));
        // The stored integer is read as a flag: any non-zero value counts as installed, and 0 as
        // not.
        installed = c.getInt(c.getColumnIndexOrThrow("installed")) != 0;
        // UsageTracker adds each pass's foreground milliseconds to this value and writes the sum
        // back.
        usageMillis = c.getLong(c.getColumnIndexOrThrow("usage"));
    }

    String getPackageName() {
        return packageName;
    }

    String getClickUuid() {
        return clickUuid;
    }

    String getViewUuid() {
        return viewUuid;
    }

    String getCampaignUuid() {
        return campaignUuid;
    }

    boolean isInstalled() {
        return installed;
    }

    long getUsageMillis() {
        return usageMillis;
    }
}
