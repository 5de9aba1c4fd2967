/*
 * Sorts priority campaigns first, because the negated flag puts true before false.
 */
package app.campaigns

import q0.Campaign

class InvertedCampaignComparator : java.util.Comparator<Campaign> {
    override fun compare(o1: Campaign, o2: Campaign): Int {
        return compareValues(!o1.isPriority(), !o2.isPriority())
    }
}
