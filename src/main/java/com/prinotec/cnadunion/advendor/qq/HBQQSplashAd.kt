package com.prinotec.cnadunion.advendor.qq

import android.util.Log
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.qq.e.ads.splash.SplashAD

/**
 * The loader forwards the SDK's events here, and they reach the listener given to show.
 */
class HBQQSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val splashAD: SplashAD) : HBSplashAd(adPlacement, adInfo, loadedTime), HBSplashAdListener {

    companion object {
        const val TAG = "HBQQSplashAd"
    }

    private var listener: HBSplashAdListener? = null

    override fun onAdClicked() {
        Log.d(TAG, "$adPlacement onAdClicked")
        listener?.onAdClicked()
    }

    override fun onAdViewed() {
        Log.d(TAG, "$adPlacement onAdViewed")
        listener?.onAdViewed()
        HBQQAdHelper.setLastShowAdTime(adPlacement)
    }

    override fun onAdDismissed(dismissedType: HBSplashAdListener.DismissedType, message: String) {
        Log.d(TAG, "$adPlacement dismissedType:$dismissedType, message:$message")
        listener?.onAdDismissed(dismissedType, message)
    }

    override fun show(container: ViewGroup, listener: HBSplashAdListener) {
        this.listener = listener
        container.removeAllViews()
        splashAD.showAd(container)
    }
}
