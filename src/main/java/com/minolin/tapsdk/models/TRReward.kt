package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** One reward from the page's rewards message, handed to TRRewardCallback. */
@Serializable
data class TRReward(
    val placementTag: String? = null,
    val currencyName: String? = null,
    val rewardAmount: Double = 0.0,
)
