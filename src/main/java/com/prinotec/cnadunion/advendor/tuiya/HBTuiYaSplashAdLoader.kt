/*
 * Loads a splash ad for one placement. It parses adInfo.adId as the integer slot id, asks the
 * FoxNativeAdHelper splash holder for an ad, and turns the SDK callbacks into load results. The
 * anonymous listener keeps the HBTuiYaSplashAd it builds in splashAdSuccess, and routes later
 * click, exposure and close events through that object to whoever called show(). Failure callbacks
 * always call onFailed. If an ad was already built, they also dismiss it, so a late failure can
 * follow onSucceed.
 */
package com.prinotec.cnadunion.advendor.tuiya

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.prinotec.cnadunion.utils.reportException
import com.lechuan.midunovel.view.holder.FoxNativeAdHelper
import com.lechuan.midunovel.view.holder.FoxNativeSplashHolder
import com.lechuan.midunovel.view.holder.FoxSplashAd

class HBTuiYaSplashAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBSplashAd>(context, adPlacement, adInfo) {

    private companion object {
        const val TAG = "HBTuiYaSplashAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBSplashAd>, adParams: HBAdParams?) {
        Log.d(TAG, "start loading ad")

        // "12345" becomes 12345. Non-numeric or out-of-range text, such as "abc" or "3000000000",
        // throws. The exception is reported, onFailed is called, and no SDK request is made.
        val slotID = try {
            Integer.parseInt(adInfo.adId)
        } catch (e: Exception) {
            reportException(e)
            listener.onFailed("slotId is not number")
            return
        }
        FoxNativeAdHelper.getNativeSplashHolder().loadSplashAd(slotID, object : FoxNativeSplashHolder.LoadSplashAdListener {
            // Null until splashAdSuccess succeeds, so events before that only log.
            var splashAd: HBTuiYaSplashAd? = null
            override fun onAdActivityClose(data: String?) {
                Log.d(TAG, "$adPlacement onAdActivityClose data:$data")
                // Closing the ad activity counts as a user skip, the same as onCloseClick.
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.SKIP, "$adPlacement onAdActivityClose data:$data")
            }

            override fun onAdClick() {
                Log.d(TAG, "$adPlacement onAdClick")
                splashAd?.onAdClicked()
            }

            override fun onAdExposure() {
                Log.d(TAG, "$adPlacement onAdExposure")
                splashAd?.onAdViewed()
            }

            override fun onCloseClick() {
                Log.d(TAG, "$adPlacement onCloseClick")
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.SKIP, "$adPlacement onCloseClick")
            }

            // Before success only onFailed has an effect; after success the shown ad is also
            // dismissed with ERROR.
            override fun onError(errorBody: String?) {
                Log.d(TAG, "$adPlacement onError errorBody:$errorBody")
                listener.onFailed("$adPlacement onError errorBody:$errorBody")
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.ERROR, "$adPlacement onError errorBody:$errorBody")
            }

            override fun onFailedToReceiveAd() {
                Log.d(TAG, "$adPlacement onFailedToReceiveAd")
                listener.onFailed("$adPlacement onFailedToReceiveAd")
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.ERROR, "$adPlacement onFailedToReceiveAd")
            }

            override fun onLoadFailed() {
                Log.d(TAG, "$adPlacement onLoadFailed")
                listener.onFailed("$adPlacement onLoadFailed")
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.ERROR, "$adPlacement onLoadFailed")
            }

            // Only logs; the ad object itself arrives in splashAdSuccess.
            override fun onReceiveAd() {
                Log.d(TAG, "$adPlacement onReceiveAd")
            }

            override fun onTimeOut() {
                Log.d(TAG, "$adPlacement onTimeOut")
                listener.onFailed("$adPlacement onTimeOut")
                // A timeout dismisses with TIME_OVER rather than ERROR.
                splashAd?.onAdDismissed(HBSplashAdListener.DismissedType.TIME_OVER, "$adPlacement onTimeOut")
            }

            override fun splashAdSuccess(foxSplashAd: FoxSplashAd?) {
                Log.d(TAG, "$adPlacement splashAdSuccess")
                // A null ad is treated as a failure, and splashAd stays null, so later SDK events
                // are dropped.
                if (foxSplashAd == null) {
                    Log.d(TAG, "$adPlacement splashAdSuccess foxSplashAd == null")
                    listener.onFailed("$adPlacement splashAdSuccess foxSplashAd == null")
                    return
                }
                // The loaded time is the wall-clock time at which the ad was delivered.
                splashAd = HBTuiYaSplashAd(adPlacement, adInfo, System.currentTimeMillis(), foxSplashAd)
                // splashAd was assigned on the previous line, so the !! sees a non-null value
                // here.
                listener.onSucceed(splashAd!!)
            }
        })
    }
}
