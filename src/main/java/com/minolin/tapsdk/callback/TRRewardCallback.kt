package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.TRReward

/** Gets the rewards the page reports for the user. */
interface TRRewardCallback {
    fun onMinoLinDidReceiveRewards(rewards: List<TRReward>)
}
