/*
 * Reads campaigns from the PartnerApp table through the content resolver, using the database
 * provider's URI. One private query turns every row of the cursor into a Campaign, and the other
 * methods differ only in the filter or the shape of the result.
 */
package io.privonor.sdk.internal;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stored campaigns: the PartnerApp rows, read through DatabaseContentProvider. */
final class CampaignStore {
    private CampaignStore() {
    }

    static List<Campaign> getCampaigns(Context ctx) {
        return query(ctx, null, null);
    }

    static Map<String, Campaign> getCampaignsByPackage(Context ctx) {
        // A LinkedHashMap keeps the rows in query order; if two rows share a package, the later
        // one replaces the earlier.
        Map<String, Campaign> campaigns = new LinkedHashMap<>();
        for (Campaign campaign : getCampaigns(ctx)) {
            campaigns.put(campaign.getPackageName(), campaign);
        }
        return campaigns;
    }

    /** The campaign of a package, or null when none is stored. */
    static Campaign getCampaign(Context ctx, String packageName) {
        List<Campaign> campaigns = query(ctx, "package_name = ?", new String[]{packageName});
        return campaigns.isEmpty() ? null : campaigns.get(0);
    }

    private static List<Campaign> query(Context ctx, String selection, String[] selectionArgs) {
        List<Campaign> campaigns = new ArrayList<>();
        Cursor c = ctx.getContentResolver().query(DatabaseContentProvider.buildUri(ctx, "PartnerApp"), null, selection, selectionArgs, null);
        // A null cursor gives an empty list, so callers never see null.
        if (c == null) {
            return campaigns;
        }
        try {
            while (c.moveToNext()) {
                campaigns.add(new Campaign(c));
            }
        } finally {
            c.close();
        }
        return campaigns;
    }
}
