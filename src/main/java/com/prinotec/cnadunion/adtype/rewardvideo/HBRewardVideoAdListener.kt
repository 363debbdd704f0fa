package com.prinotec.cnadunion.adtype.rewardvideo

/**
 * The reward is earned only in onRewardVerify.
 */
interface HBRewardVideoAdListener {
    fun onAdClicked()

    fun onAdClose()

    fun onAdFailed(message: String)

    fun onAdViewed()

    fun onRewardVerify()

    fun onVideoComplete()
}
