/*
 * Loads one native express ad for a placement through the QQ ad SDK and hands it to an
 * HBAdLoadListener, wrapped as an HBQQExpressAd. loadAd first fails fast when HBQQAdHelper.inited
 * is false or the context is not an Activity. Otherwise it builds a NativeExpressAD around an
 * anonymous listener and starts the load. The listener keeps the wrapper it creates on load, so
 * click and render callbacks that the SDK sends later can be forwarded to that wrapper.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

import java.lang.ref.WeakReference

class HBQQExpressAdLoader constructor(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBExpressAd>(context, adPlacement, adInfo) {

    companion object {
        const val TAG = "HBQQExpressAdLoader"
    }

    /**
     * The caller hears about every load outcome through listener: onFailed for the two early
     * checks, for an empty result and for onNoAD, and onSucceed once onADLoaded has a view. Render
     * results come later and go to the wrapper instead.
     */
    override fun loadAd(listener: HBAdLoadListener<HBExpressAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        if (context !is Activity) {
            Log.d(TAG, "$adPlacement context !is Activity")
            listener.onFailed("$adPlacement context !is Activity")
            return
        }
        val nativeADListener = object : NativeExpressAD.NativeExpressADListener {
            // Stays null until onADLoaded runs, so any click or render callback that arrives
            // before then is dropped by the safe calls below.
            var expressAD: HBQQExpressAd? = null

            override fun onADClicked(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADClicked")
                expressAD?.onAdClicked()
            }

            override fun onADCloseOverlay(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADCloseOverlay")
            }

            override fun onADClosed(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADClosed")
            }

            override fun onADExposure(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADExposure")
            }

            override fun onADLeftApplication(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADLeftApplication")
            }

            override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                Log.d(TAG, "$adPlacement onADLoaded")
                if (adList.isNullOrEmpty()) {
                    listener.onFailed("$TAG adList.isNullOrEmpty()")
                    return
                }
                // Highest eCPM first, so the best-paying ad is used
                if (adList.size > 1) {
                    // For views with ecpm 30, 80 and 50 the list becomes 80, 50, 30, and the 80
                    // view is wrapped. A one-element list skips the sort.
                    adList.sortByDescending { it.boundData.ecpm }
                }
                // The wrapper holds the Activity only weakly and records the current time as its
                // load time.
                expressAD = HBQQExpressAd(adPlacement, adInfo, System.currentTimeMillis(), adList.first(), WeakReference(context))
                listener.onSucceed(expressAD!!)
            }

            override fun onADOpenOverlay(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onADOpenOverlay")
            }

            override fun onNoAD(adError: AdError?) {
                Log.e(TAG, "$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                listener.onFailed("$TAG onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
            }

            // Render outcomes go to the wrapper rather than the load listener, because onSucceed
            // has already fired in onADLoaded. A successful render is reported as the ad being
            // viewed.
            override fun onRenderFail(adView: NativeExpressADView?) {
                Log.e(TAG, "$adPlacement onRenderFail")
                expressAD?.onAdFailed("$adPlacement onRenderFail")
            }

            override fun onRenderSuccess(adView: NativeExpressADView?) {
                Log.d(TAG, "$adPlacement onRenderSuccess")
                expressAD?.onAdViewed()
            }
        }
        // The ad width fills the parent and its height wraps the content.
        val nativeExpressAD =
            NativeExpressAD(context, ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), adInfo.adId, nativeADListener)
        nativeExpressAD.setVideoOption(VideoOption.Builder().setAutoPlayPolicy(1).setAutoPlayMuted(true).setDetailPageMuted(false).build())
        nativeExpressAD.setMinVideoDuration(0)
        nativeExpressAD.setMaxVideoDuration(60)
        nativeExpressAD.setVideoPlayPolicy(1)
        nativeExpressAD.loadAD(1)
    }
}
