/*
 * Loads a QQ unified interstitial ad for a placement and reports it to an HBAdLoadListener,
 * wrapped as an HBQQInterstitialAd. loadAd checks initialisation and that the context is an
 * Activity. It then stores a new UnifiedInterstitialAD in a field, sets its video options and
 * calls loadAD. The anonymous SDK listener reads that field when onADReceive fires, builds the
 * wrapper around it, and then forwards click, close and open events to the wrapper.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

import java.lang.ref.WeakReference

class HBQQInterstitialAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBInterstitialAd>(context, adPlacement, adInfo) {
    companion object {
        const val TAG = "HBQQInterAdLoader"
    }

    /**
     * Replaced on every loadAd call. The callbacks read this field when onADReceive runs rather
     * than capturing it when the object is created.
     */
    var unifiedInterstitialAD: UnifiedInterstitialAD? = null

    override fun loadAd(listener: HBAdLoadListener<HBInterstitialAd>, adParams: HBAdParams?) {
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
        // The check above makes context an Activity here.
        unifiedInterstitialAD =
            UnifiedInterstitialAD(context, adInfo.adId, object : UnifiedInterstitialADListener {
                // Null until onADReceive runs, so events before that are ignored by the safe
                // calls.
                var interstitialAd: HBQQInterstitialAd? = null
                override fun onADClicked() {
                    Log.d(TAG, "$adPlacement onADClicked")
                    interstitialAd?.onAdClicked()
                }

                override fun onADClosed() {
                    Log.d(TAG, "$adPlacement onADClosed")
                    interstitialAd?.onAdClosed()
                }

                override fun onADExposure() {
                    Log.d(TAG, "$adPlacement onADExposure")
                }

                override fun onADLeftApplication() {
                    Log.d(TAG, "$adPlacement onADLeftApplication")
                }

                override fun onADOpened() {
                    Log.d(TAG, "$adPlacement onADOpened")
                    // Opening the interstitial counts as viewed, which also clears the wrapper's
                    // render timeout.
                    interstitialAd?.onAdViewed()
                }

                override fun onADReceive() {
                    Log.d(TAG, "$adPlacement onADReceive")
                    // Reports a failure when the field is null at callback time, rather than
                    // letting the non-null assertion below throw.
                    if (unifiedInterstitialAD == null) {
                        listener.onFailed("$adPlacement unifiedInterstitialAD == null")
                        return
                    }
                    // The wrapper's show only succeeds with this same Activity, because it
                    // compares the Activity it is given against this weak reference by identity.
                    interstitialAd = HBQQInterstitialAd(
                        adPlacement,
                        adInfo,
                        System.currentTimeMillis(),
                        unifiedInterstitialAD!!,
                        WeakReference(context))
                    listener.onSucceed(interstitialAd!!)
                }

                override fun onNoAD(adError: AdError?) {
                    Log.d(TAG, "$adPlacement onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                    listener.onFailed("$TAG onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                }

                override fun onVideoCached() {
                    Log.d(TAG, "$adPlacement onVideoCached")
                }
            })
        // The video options and the duration bounds of 0 and 60 are set before loadAD starts the
        // request.
        unifiedInterstitialAD?.setVideoOption(VideoOption.Builder().setAutoPlayPolicy(1).setAutoPlayMuted(true).setDetailPageMuted(false).build())
        unifiedInterstitialAD?.setMinVideoDuration(0)
        unifiedInterstitialAD?.setMaxVideoDuration(60)
        unifiedInterstitialAD?.setVideoPlayPolicy(1)
        unifiedInterstitialAD?.loadAD()
    }
}
