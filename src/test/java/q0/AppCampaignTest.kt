/*
 * Checks how AppCampaign turns a CampaignProgress into picked rewards, a current config and,
 * through createReward, a CampaignReward. With configs at levels 1 to 3, progress from 15 to 35
 * picks level 2 and makes level 3 current, and the reward carries level 2, total time 35 and 12
 * points, which equals 5 plus 7 from the first two configs.
 */
package q0

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class AppCampaignTest {
    private val configs = listOf(RewardConfig(1, 10, 5), RewardConfig(2, 20, 7), RewardConfig(3, 30, 9))
    /**
     * Takes the three configs above; omitting rewardConfigs gives a campaign with no configs.
     */
    private fun campaign() = AppCampaign(id = 1, appId = "com.game", appName = "Game", rewardConfigs = configs)

    @Test
    fun progressInsideTheConfigsPicksRewardsAndCurrentConfig() {
        val campaign = campaign()
        campaign.distributeRewards(CampaignProgress(start = 15, end = 35, time = 100))
        val progress = campaign.progress!!
        assertEquals(listOf(configs[1]), progress.rewards)
        assertSame(configs[2], progress.currentConfig)
        assertEquals("Game", progress.appName)

        val reward = campaign.createReward()!!
        // The reward keeps the campaign's appId and the progress time of 100.
        assertEquals(CampaignReward("com.game", 100, AdvertiserReward(level = 2, totalTime = 35, totalPoints = 12)), reward)
    }

    @Test
    fun progressPastTheConfigsEndsOnTheLastOne() {
        val campaign = campaign()
        campaign.distributeRewards(CampaignProgress(start = 95, end = 100, time = 1))
        assertEquals(configs, campaign.progress!!.rewards)
        assertSame(configs.last(), campaign.progress!!.currentConfig)

        val noConfigs = AppCampaign(id = 2, appId = "com.app", appName = "App")
        noConfigs.distributeRewards(CampaignProgress(start = 0, end = 5, time = 1))
        // With no configs there is no current config, so createReward has nothing to build from
        // and returns null.
        assertNull(noConfigs.progress!!.currentConfig)
        assertNull(noConfigs.createReward())
    }

    @Test
    fun createRewardNeedsProgressAndAKnownConfig() {
        val campaign = campaign()
        // Before distributeRewards there is no progress, so there is no reward.
        assertNull(campaign.createReward())
        campaign.distributeRewards(CampaignProgress(start = 0, end = 5, time = 1))
        assertEquals(AdvertiserReward(0, 5, 0), campaign.createReward()!!.advertiserReward)
        // A config that is not among the campaign's own makes createReward return null.
        campaign.progress!!.currentConfig = RewardConfig(9, 1, 1)
        assertNull(campaign.createReward())
    }
}
