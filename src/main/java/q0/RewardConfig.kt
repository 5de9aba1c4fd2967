package q0

import kotlinx.serialization.Serializable

/** One step of a campaign's reward ladder: play [duration] to earn [points] at [level]. */
@Serializable
data class RewardConfig(
    val level: Int,
    val duration: Long,
    val points: Int
) {
    fun deepCopy(): RewardConfig = copy()
}
