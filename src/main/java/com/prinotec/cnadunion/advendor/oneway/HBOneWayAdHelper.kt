/*
 * Shared entry point for the OneWay vendor. It configures the SDK once, maps placement types to
 * OneWay loaders, and stores per-placement show times. The loaders read inited and refuse to load
 * until init has run. The reward video ad writes its show time here when it is viewed.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnframework.mmkv.HBMMKV

import mobi.oneway.export.Ad.OnewaySdk

object HBOneWayAdHelper {

    private const val TAG = "HBOneWayAdHelper"

    /**
     * Set only after configure succeeds; HBOneWayExpressAdLoader fails fast while this is false.
     */
    var inited = false

    fun init(context: Context, appId: String) {
        Log.d(TAG, "init start")
        // A repeat call returns here, so an appId passed on a later call is ignored.
        if (inited) {
            Log.d(TAG, "already init")
            return
        }
        OnewaySdk.configure(context, appId)
        // The debug flag is read once at init; changing HBAdConfigManager.debug afterwards does
        // not reach the SDK.
        OnewaySdk.setDebugMode(HBAdConfigManager.debug)
        Log.d(TAG, "init success")
        inited = true
    }

    fun <T : HBBaseAd> getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<T>? {
        // Only REWARD_VIDEO and EXPRESS map to loaders; every other type, such as SPLASH, yields
        // null. The caller chooses T, so the cast result depends on it matching the type asked
        // for.
        return when (adPlacementType) {
            AdPlacementType.REWARD_VIDEO -> {
                HBOneWayRewardVideoAdLoader(context, adPlacement, adInfo)
            }
            AdPlacementType.EXPRESS -> {
                HBOneWayExpressAdLoader(context, adPlacement, adInfo)
            }
            else -> {
                null
            }
        } as HBBaseAdLoader<T>?
    }

    /**
     * Full key is this prefix plus the placement, e.g. placement "home" gives
     * oneway_last_show_ad_placement_time_home.
     */
    private const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX = "oneway_last_show_ad_placement_time_"

    fun getLastShowAdTime(adPlacement: String): Long {
        // Returns 0 for a placement that has never been stored.
        return HBMMKV.customized("hb_ad_union").getLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, 0L)
    }

    /**
     * Time is in epoch milliseconds and defaults to the moment of the call.
     */
    fun setLastShowAdTime(adPlacement: String, time: Long = System.currentTimeMillis()) {
        HBMMKV.customized("hb_ad_union").putLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, time)
    }
}
