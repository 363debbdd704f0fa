/*
 * Process-wide entry point for the TuiYa vendor. It initialises FoxSDK once and keeps the app id
 * that the loaders need. It also picks a loader for each placement type and stores a last-show
 * time per placement in the "hb_ad_union" MMKV store. init must run before any load, because
 * HBTuiYaInterstitialAdLoader refuses to load while inited is false and reads appId when it builds
 * the SDK ad.
 */
package com.prinotec.cnadunion.advendor.tuiya

import android.content.Context
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.adtype.HBBaseAd
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.mmkv.HBMMKV
import com.lechuan.midunovel.view.FoxSDK

object HBTuiYaAdHelper {
    var inited = false

    var appId :String = ""

    fun init(context: Context, appId: String){
        Log.d(TAG, "init start")

        // Repeat calls return early, so the first appId passed is kept and later ones are ignored.
        if(inited){
            Log.d(TAG, "already init")
            return
        }

        // The SDK is initialised with the framework's application object rather than the context
        // passed in.
        FoxSDK.init(HBApplication.application)
        this.appId = appId

        Log.d(TAG, "init success appId:$appId")
        inited = true
    }

    fun <T : HBBaseAd> getAdLoader(
        adPlacementType: AdPlacementType,
        context: Context,
        adPlacement: String,
        adInfo: AdInfo,
        isPreload: Boolean
    ): HBBaseAdLoader<T>? {
        // Only the splash and interstitial types get a loader, and every other type yields null.
        // The cast to HBBaseAdLoader<T> is unchecked, so the caller's T must match the placement
        // type.
        return when (adPlacementType) {
            AdPlacementType.SPLASH -> HBTuiYaSplashAdLoader(context, adPlacement, adInfo)
            AdPlacementType.INTERSTITIAL -> HBTuiYaInterstitialAdLoader(context, adPlacement, adInfo)
            else -> null
        } as HBBaseAdLoader<T>?
    }


    const val TAG = "HBTuiYaAdHelper"

    fun setLastShowAdTime(adPlacement: String, time: Long = System.currentTimeMillis()) {
        HBMMKV.customized("hb_ad_union").putLong("${MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX}$adPlacement", time)
    }
    /**
     * Returns 0 when no show time has been recorded for this placement.
     */
    fun getLastShowAdTime(adPlacement: String) = HBMMKV.customized("hb_ad_union").getLong("${MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX}$adPlacement", 0)

    const val MMKV_KEY_LAST_SHOW_AD_PLACEMENT_TIME_PREFIX = "tuiya_last_show_ad_placement_time_"
}
