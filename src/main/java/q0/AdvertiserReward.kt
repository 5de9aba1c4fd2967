/*
 * Serializable reward summary holding level, total time and total points under snake_case JSON
 * keys.
 */
package q0

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdvertiserReward(
    val level: Int,
    @SerialName("total_time")
    val totalTime: Int,
    @SerialName("total_points")
    val totalPoints: Int
)
