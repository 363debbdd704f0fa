package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnframework.mmkv.HBMMKV

object HBTTAdHelper {

    private const val TAG = "HBTTAdHelper"

    var inited = false

    fun init(context: Context, appId: String) {
        Log.d(TAG, "init start")
        if (inited) {
            Log.d(TAG, "already init")
            return
        }
        TTAdSdk.init(context, TTAdConfig.Builder().appId(appId).build())
        Log.d(TAG, "init success appId:$appId")
        inited = true
    }

    /**
     * Null until init has run, which loaders report as "not init".
     */
    fun createAdNative(context: Context): TTAdNative? =
        if (inited) TTAdSdk.getAdManager().createAdNative(context) else null

    /**
     * This vendor serves only full-screen video. Every other type gets null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : HBBaseAd> getAdLoader(adPlacementType: AdPlacementType, context: Context, adPlacement: String, adInfo: AdInfo): HBBaseAdLoader<T>? {
        return when (adPlacementType) {
            AdPlacementType.VIDEO -> HBTTVideoAdLoader(context, adPlacement, adInfo)
            else -> null
        } as HBBaseAdLoader<T>?
    }

    private const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX = "tt_last_show_ad_placement_time_"

    fun getLastShowAdTime(adPlacement: String): Long {
        return HBMMKV.customized("hb_ad_union").getLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, 0L)
    }

    fun setLastShowAdTime(adPlacement: String, time: Long = System.currentTimeMillis()) {
        HBMMKV.customized("hb_ad_union").putLong(MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX + adPlacement, time)
    }
}
