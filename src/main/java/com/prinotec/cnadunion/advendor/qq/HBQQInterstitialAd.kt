/*
 * Wraps a loaded QQ unified interstitial ad so that it can be shown in the Activity it was loaded
 * for, and forwards SDK events to the listener passed to show. show posts a 3000 ms timeout on the
 * handler, and onAdViewed and onAdFailed clear it. If neither of those arrives in time, the
 * listener gets a render-timeout failure and the ad is released.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.os.Handler
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD

import java.lang.ref.WeakReference

class HBQQInterstitialAd constructor(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val interstitialAd: UnifiedInterstitialAD, val attachedActivityRef: WeakReference<Activity>) :
        HBInterstitialAd(adPlacement, adInfo, loadedTime),
        HBInterstitialAdListener {
    companion object {
        const val TAG = "HBTTInterstitialAd"
    }

    var listener: HBInterstitialAdListener? = null
    val handler = Handler()

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$adPlacement onAdClicked")
    }

    override fun onAdClosed() {
        listener?.onAdClosed()
        Log.d(TAG, "$adPlacement onAdClosed")
    }

    override fun onAdFailed(message: String) {
        handler.removeCallbacksAndMessages(null)
        listener?.onAdFailed(message)
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        handler.removeCallbacksAndMessages(null)
        listener?.onAdViewed()

        HBQQAdHelper.setLastShowAdTime(adPlacement)
        Log.d(TAG, "$adPlacement onAdViewed")
    }

    /**
     * Clears any pending timeout before destroying the SDK ad, so the timeout cannot later run
     * against a destroyed ad. It also drops the listener, so later callbacks reach no one.
     */
    override fun release() {
        handler.removeCallbacksAndMessages(null)
        interstitialAd.destroy()
        listener = null
    }

    override fun show(listener: HBInterstitialAdListener, activity: Activity) {
        Log.d(TAG, "$adPlacement try to show")
        // Compares by identity with the weakly held Activity. If that Activity has been collected,
        // get() returns null and every show call fails here.
        if (activity !== attachedActivityRef.get()) {
            listener.onAdFailed("$TAG $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }
        this.listener = listener
        interstitialAd.show()

        handler.postDelayed({
            this.listener?.onAdFailed(adPlacement + ", Ad Render Timeout")
            this.listener = null
            release()
        }, 3000)
    }
}
