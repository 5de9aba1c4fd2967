/*
 * Sorts campaigns by their priority flag in ascending order, so non-priority campaigns come first.
 */
package app.campaigns

import q0.Campaign

class CampaignComparator : java.util.Comparator<Campaign> {
    override fun compare(o1: Campaign, o2: Campaign): Int {
        return compareValues(o1.isPriority(), o2.isPriority())
    }
}
