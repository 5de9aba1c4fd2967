/*
 * Holds a nullable campaign list, deep-copies it, and collects progresses that have earned
 * rewards.
 */
package q0

import kotlinx.serialization.Serializable

@Serializable
data class AppCampaignsData(
    var campaigns: List<AppCampaign>? = null
) {
    fun deepCopy(): AppCampaignsData {
        return AppCampaignsData(campaigns = campaigns?.map { it.deepCopy() })
    }

    val campaignsOrEmpty: List<AppCampaign>
        get() = campaigns ?: emptyList()

    /**
     * Skips campaigns that lack progress or have empty rewards.
     */
    val nonEmptyProgresses: List<CampaignProgress>
        get() = campaignsOrEmpty.mapNotNull { it.progress }.filter { it.rewards.isNotEmpty() }
}
