/*
 * Initialises the QQ ad SDK once and maps an AdPlacementType to the matching QQ loader. It also
 * keeps each placement's last-show time in the MMKV store named "hb_ad_union". The loaders in this
 * package check inited before doing anything, so init must run first. The banner and express ads
 * write the last-show time when an impression happens.
 */
package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnframework.mmkv.HBMMKV
import com.qq.e.comm.managers.GDTADManager

object HBQQAdHelper {

    private const val TAG = "HBQQAdConfig"

    /**
     * Set only after initWith returns. While it is false, QQ loaders report "not init".
     */
    var inited = false

    fun init(context: Context, appId: String) {
        Log.d(TAG, "init start")
        // Repeated calls return early, so the appId from the first call stays in effect.
        if (inited) {
            Log.d(TAG, "already init")
            return
        }
        GDTADManager.getInstance().initWith(context, appId)
        Log.d(TAG, "init success appId:$appId")
        inited = true
    }

    fun <T : HBBaseAd> getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<T> {
        // REWARD_VIDEO and VIDEO share one loader. The cast is unchecked, so T must match what the
        // chosen loader produces, for example HBBannerAd for BANNER.
        return when (adPlacementType) {
            AdPlacementType.SPLASH -> {
                HBQQSplashAdLoader(context, adPlacement, adInfo)
            }
            AdPlacementType.REWARD_VIDEO, AdPlacementType.VIDEO -> {
                HBQQRewardVideoAdLoader(context, adPlacement, adInfo)
            }
            AdPlacementType.INTERSTITIAL -> {
                HBQQInterstitialAdLoader(context, adPlacement, adInfo)
            }
            AdPlacementType.EXPRESS -> {
                HBQQExpressAdLoader(context, adPlacement, adInfo)
            }
            AdPlacementType.BANNER -> {
                HBQQBannerAdLoader(context, adPlacement, adInfo)
            }
        } as HBBaseAdLoader<T>
    }

    /**
     * The key is this prefix plus the placement, so placement "home" is stored under
     * "qq_last_show_ad_placement_time_home".
     */
    private const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX  = "qq_last_show_ad_placement_time_"
    fun setLastShowAdTime(adPlacement: String, time: Long = System.currentTimeMillis()) {
        HBMMKV.customized("hb_ad_union").putLong("$MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX$adPlacement", time)
    }
    /**
     * Returns 0 for a placement that has never recorded an impression.
     */
    fun getLastShowAdTime(adPlacement: String): Long {
        return HBMMKV.customized("hb_ad_union").getLong("$MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX$adPlacement", 0L)
    }
}
