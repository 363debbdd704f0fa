/*
 * Loads a TuiYa interstitial for one placement and produces an HBTuiYaInterstitialAd bound to the
 * loading activity. loadAd fails at once if the helper is not initialised or the context is not an
 * Activity. Otherwise it creates the SDK Ad from the helper's appId and the placement's ad id,
 * registers an AdCallBack and starts loading. The callback outlives the load: onReceiveAd builds
 * the wrapper and keeps it, so later activity show and close events go into that wrapper and from
 * there to whoever called show.
 */
package com.prinotec.cnadunion.advendor.tuiya

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.lechuan.midunovel.nativead.Ad
import com.lechuan.midunovel.nativead.AdCallBack
import java.lang.ref.WeakReference

class HBTuiYaInterstitialAdLoader(
    context: Context,
    adPlacement: String,
    adInfo: AdInfo
): HBBaseAdLoader<HBInterstitialAd>( context, adPlacement, adInfo) {

    /**
     * Kept on the loader so the callback can hand the SDK ad to the wrapper, and replaced on each
     * loadAd call.
     */
    private var tuiyaInterstitialAd: Ad? = null

    @SuppressLint("LongLogTag")
    override fun loadAd(listener: HBAdLoadListener<HBInterstitialAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if(!HBTuiYaAdHelper.inited){
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        if(context !is Activity){
            Log.d(TAG, "$adPlacement context !is Activity")
            listener.onFailed("$adPlacement context !is Activity")
            return
        }
        // The Ad is built and its callback registered through init before loading starts below, so
        // load results have a handler.
        tuiyaInterstitialAd = Ad(HBTuiYaAdHelper.appId, adInfo.adId).apply {
            init(context, null, 2, object :AdCallBack{
                // Set only in onReceiveAd, so show or close events before a successful receive are
                // only logged.
                var interstitialAd: HBTuiYaInterstitialAd? = null

                override fun onPrizeShow() {
                    Log.d(TAG, "$adPlacement onPrizeShow")
                }

                override fun onPrizeClose() {
                    Log.d(TAG, "$adPlacement onPrizeClose")
                }

                override fun onRewardShow() {
                    Log.d(TAG, "$adPlacement onRewardShow")
                }

                override fun onRewardClose() {
                    Log.d(TAG, "$adPlacement onRewardClose")
                }

                // Activity show and close are the events this integration maps to viewed and
                // closed, while prize and reward events are only logged.
                override fun onActivityShow() {
                    Log.d(TAG, "$adPlacement onActivityShow")
                    interstitialAd?.onAdViewed()
                }

                override fun onActivityClose() {
                    Log.d(TAG, "$adPlacement onActivityClose")
                    interstitialAd?.onAdClosed()
                }

                override fun onReceiveAd() {
                    Log.d(TAG, "$adPlacement onReceiveAd")
                    // The loader's field is read when the callback fires, and a null value is
                    // reported as a load failure instead of building a wrapper.
                    if(tuiyaInterstitialAd == null){
                        listener.onFailed("$adPlacement tuiyaInterstitialAd == null")
                        return
                    }
                    // The wrapper gets a weak reference to the loading activity, so it can later
                    // be shown only on that same activity.
                    val ad = HBTuiYaInterstitialAd(adPlacement, adInfo, System.currentTimeMillis(), tuiyaInterstitialAd!!, WeakReference(context))
                    interstitialAd = ad
                    listener.onSucceed(ad)
                }

                override fun onFailedToReceiveAd() {
                    Log.d(TAG, "$adPlacement onFailedToReceiveAd")
                    listener.onFailed("$adPlacement onFailedToReceiveAd")
                }

            })
        }
        // Loading begins once the callback is in place, and the outcome arrives through
        // onReceiveAd or onFailedToReceiveAd.
        tuiyaInterstitialAd?.apply {
            loadAd(context, true)
        }
    }



    companion object{
        const val TAG = "HBTuiYaInterstitialAdLoader"
    }
}
