package q0

/**
 * Play time of a campaign from [start] to [end] (seconds), measured at [time]; AppCampaign.distributeRewards
 * fills in the rewards earned in that span, the config now in progress and the app's name.
 */
class CampaignProgress(
    val start: Long,
    val end: Long,
    val time: Long
) {
    var currentConfig: RewardConfig? = null
    var rewards: List<RewardConfig> = emptyList()
    var appName: String = ""
}
