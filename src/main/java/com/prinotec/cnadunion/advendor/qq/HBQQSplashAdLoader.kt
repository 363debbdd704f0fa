package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class HBQQSplashAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBSplashAd>(context, adPlacement, adInfo) {

    companion object {
        const val TAG = "HBQQSplashAdLoader"
    }

    /**
     * Kept as a field so onADLoaded can hand this same instance to the ad wrapper.
     */
    private var splashAD: SplashAD? = null

    override fun loadAd(listener: HBAdLoadListener<HBSplashAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        splashAD = SplashAD(context, adInfo.adId, object : SplashADListener {
            // Stays null until onADLoaded, so earlier show events are dropped.
            var splashAd: HBQQSplashAd? = null

            override fun onADLoaded(expireTimestamp: Long) {
                Log.d(TAG, "$adPlacement onADLoaded")
                splashAd = HBQQSplashAd(adPlacement, adInfo, System.currentTimeMillis(), splashAD!!)
                listener.onSucceed(splashAd!!)
            }

            override fun onADExposure() {
                splashAd?.onAdViewed()
            }

            override fun onADClicked() {
                splashAd?.onAdClicked()
            }

            override fun onADDismissed() {
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.OTHER, "$adPlacement onADDismissed")
            }

            // Before the load this fails the load; after it, the shown ad ends with ERROR.
            override fun onNoAD(adError: AdError?) {
                val message = "$TAG onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}"
                Log.e(TAG, "$adPlacement $message")
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.ERROR, message) ?: listener.onFailed(message)
            }
        })
        splashAD?.fetchAdOnly()
    }
}
