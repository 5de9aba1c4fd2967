/*
 * Serializable campaign that turns a CampaignProgress into earned reward configs and a reward
 * summary. distributeRewards must run first: it stores the progress, and createReward returns null
 * until then. Serialization and deepCopy both skip progress, so it must be set again on decoded or
 * copied instances.
 */
package q0

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class AppCampaign(
    val id: Int,
    @SerialName("app_id")
    val appId: String,
    @SerialName("app_name")
    val appName: String,
    val description: String = "",
    @SerialName("tracking_url")
    val trackingUrl: String = "",
    @SerialName("icon_image_url")
    val iconImageUrl: String = "",
    @SerialName("pin")
    val pinned: Boolean = false,
    @SerialName("reward_config")
    val rewardConfigs: List<RewardConfig> = emptyList(),
    @SerialName("bg_colors")
    val bgColors: List<BgColor>? = null,
) {
    @SerialName("is_waiting_install")
    var waitingInstall: Boolean = false

    @Transient
    var progress: CampaignProgress? = null

    fun deepCopy(): AppCampaign {
        return copy(
            rewardConfigs = rewardConfigs.map { it.deepCopy() },
            bgColors = null
        ).also {
            // copy() does not carry body properties, so waitingInstall is set by hand; progress is
            // not, so it stays null.
            it.waitingInstall = waitingInstall
        }
    }

    fun distributeRewards(reward: CampaignProgress) {
        progress = reward

        // Walks the configs by cumulative duration. For example, start 5, end 12 and durations 3,
        // 4, 10 give timeGap 7. Boundaries 3 and 7 are passed, but only 7 lies in [7, 12), so the
        // second config is rewarded and the third becomes current.
        val timeGap = reward.end - reward.start
        val endTime = reward.end
        val campaignRewards = ArrayList<RewardConfig>()
        var startTime = 0L
        for (config in rewardConfigs) {
            // The first config whose duration is not yet covered becomes the current one
            if (endTime - startTime < config.duration) {
                progress?.let {
                    it.currentConfig = config
                    it.rewards = campaignRewards
                    it.appName = appName
                }
                return
            }
            startTime += config.duration
            if (startTime in timeGap until endTime) {
                campaignRewards.add(config)
            }
        }
        // Reached when every duration fits, or when there are no configs (no current config then).
        progress?.let {
            it.currentConfig = rewardConfigs.lastOrNull()
            it.rewards = campaignRewards
            it.appName = appName
        }
    }

    fun createReward(): CampaignReward? {
        val p = progress ?: return null
        val currentConfig = p.currentConfig ?: return null
        
        // Index -1 means no config in the list equals the current one.
        val upgradeStateIdx = rewardConfigs.indexOf(currentConfig)
        if (upgradeStateIdx == -1) return null

        // Sums the points of every config before the current one; the level is lowered by one but
        // not below 0.
        val upgradeTime = rewardConfigs.slice(0 until upgradeStateIdx).sumOf { it.points }
        val advertiserRewardLevel = 0.coerceAtLeast(currentConfig.level - 1)

        return CampaignReward(
            name = appId,
            time = p.time,
            advertiserReward = AdvertiserReward(
                advertiserRewardLevel,
                p.end.toInt(),
                upgradeTime
            )
        )
    }
}
