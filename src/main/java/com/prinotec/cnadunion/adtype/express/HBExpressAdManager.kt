package com.prinotec.cnadunion.adtype.express

import android.content.Context

import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBAdHelper
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams

/**
 * Express-typed front for one shared HBAdHelper. Every call delegates to it, so the loading,
 * caching and validity rules all live in the helper.
 */
object HBExpressAdManager {

    /**
     * One helper for the EXPRESS placement type, created once together with this object.
     */
    private val adHelper = HBAdHelper<HBExpressAd>(AdPlacementType.EXPRESS)

    fun existValidAd(adPlacement: String): Boolean {
        return adHelper.existValidAd(adPlacement)
    }

    fun isAdPlacementEnable(adPlacement: String): Boolean {
        return adHelper.isAdPlacementEnable(adPlacement)
    }

    fun loadAd(context: Context, adPlacement: String, listener: HBAdLoadListener<HBExpressAd>, adParams: HBAdParams? = null) {
        adHelper.loadAd(context, adPlacement, listener, adParams)
    }

    fun preloadAd(context: Context, adPlacement: String, adParams: HBAdParams? = null) {
        adHelper.preloadAd(context, adPlacement, adParams)
    }
}
