/*
 * Reports a QQ banner as loaded straight away once the SDK is initialised, without making any SDK
 * request. The HBQQBannerAd it returns fetches its banner itself when it is shown.
 */
package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.banner.HBBannerAd

class HBQQBannerAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBBannerAd>(context, adPlacement, adInfo) {

    companion object {
        const val TAG = "HBQQSplashAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBBannerAd>, adParams: HBAdParams?) {
        // Uninitialised SDK is the only failure case here.
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        Log.d(TAG, "$adPlacement load ad")
        // loadedTime is the moment of this call, because no SDK response has happened yet.
        listener.onSucceed(
            HBQQBannerAd(
                adPlacement = adPlacement,
                loadedTime = System.currentTimeMillis(),
                adInfo = adInfo
            )
        )
    }

}
