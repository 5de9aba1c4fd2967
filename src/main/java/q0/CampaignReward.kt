/*
 * Serializable campaign reward decoded from JSON: a name, a time and an advertiser reward.
 */
package q0

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CampaignReward(
    val name: String,
    val time: Long,
    @SerialName("advertiser_reward")
    val advertiserReward: AdvertiserReward
)
