package com.prinotec.cnadunion.adtype.rewardvideo

import android.content.Context

import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams

/**
 * RewardVideo-typed front for one shared HBAdHelper. Every call delegates to it, so the loading,
 * caching and validity rules all live in the helper.
 */
object HBRewardVideoAdManager {

    /**
     * One helper for the REWARD_VIDEO placement type, created once together with this object.
     */
    private val adHelper = HBAdHelper<HBRewardVideoAd>(AdPlacementType.REWARD_VIDEO)

    fun existValidAd(adPlacement: String): Boolean {
        return adHelper.existValidAd(adPlacement)
    }

    fun isAdPlacementEnable(adPlacement: String): Boolean {
        return adHelper.isAdPlacementEnable(adPlacement)
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBRewardVideoAd>, adParams: HBAdParams? = null) {
        adHelper.loadAd(context, adPlacement, listener, adParams)
    }

    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams? = null) {
        adHelper.preloadAd(context, adPlacement, adParams)
    }
}
