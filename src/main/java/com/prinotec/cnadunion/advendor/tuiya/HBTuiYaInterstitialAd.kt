/*
 * Wraps a loaded TuiYa interstitial Ad, and also acts as the listener that the loader's AdCallBack
 * forwards viewed and closed events to. show checks the activity, stores the caller's listener,
 * displays the ad and starts a 3-second render timeout on a Handler. onAdViewed or onAdFailed
 * cancels that timeout. If neither arrives in time, the timeout reports a failure and releases the
 * ad. Events that arrive before show, or after release, find no listener and are only logged.
 */
package com.prinotec.cnadunion.advendor.tuiya

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.lechuan.midunovel.nativead.Ad
import java.lang.ref.WeakReference

class HBTuiYaInterstitialAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    val interstitialAd: Ad,
    val attachedActivityRef: WeakReference<Activity>,
): HBInterstitialAd(adPlacement, adInfo, loadedTime), HBInterstitialAdListener {
    /**
     * A Handler created with no arguments uses the looper of the thread that builds this object,
     * so the timeout runs on that thread.
     */
    private val handler : Handler = Handler()
    private var listener :HBInterstitialAdListener? = null


    override fun show(listener: HBInterstitialAdListener, activity: Activity) {
        Log.d(TAG, "$adPlacement try to show")
        // The ad is bound to the activity it was loaded with, held weakly. Showing it on any other
        // activity, or after that one has been collected, fails without touching the SDK ad.
        if(activity !== attachedActivityRef.get()){
            listener.onAdFailed("${TAG} $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }

        this.listener = listener

        interstitialAd.show()

        // If no viewed or failed event arrives within 3000 ms, the caller gets a timeout failure,
        // is dropped, and the SDK ad is destroyed.
        handler.postDelayed(object :Runnable{
            override fun run() {
                this@HBTuiYaInterstitialAd.listener?.onAdFailed("${adPlacement}, Ad Render Timeout")
                this@HBTuiYaInterstitialAd.listener = null
                release()
            }
        }, 3000)
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG,"$adPlacement onAdClicked")
    }

    override fun onAdClosed() {
        listener?.onAdClosed()
        Log.d(TAG,"$adPlacement onAdClosed")
    }

    override fun onAdFailed(message: String) {
        // Removing callbacks with a null token clears every pending message, which cancels the
        // render timeout.
        handler.removeCallbacksAndMessages(null)
        listener?.onAdFailed(message)
        Log.d(TAG,"$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        handler.removeCallbacksAndMessages(null)
        listener?.onAdViewed()
        HBTuiYaAdHelper.setLastShowAdTime(adPlacement)
        Log.d(TAG,"$adPlacement onAdViewed")
    }

    override fun release(){
        handler.removeCallbacksAndMessages(null)
        interstitialAd.destroy()
        listener = null
    }

    companion object{
        const val TAG = "HBTuiYaInterstitialAd"
    }
}
