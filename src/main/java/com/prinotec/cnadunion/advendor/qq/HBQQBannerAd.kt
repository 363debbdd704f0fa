/*
 * Makes the actual QQ banner request at show time rather than at load time. show builds a
 * UnifiedBannerView for the given Activity, makes it the container's only child and loads it. The
 * SDK listener passes click, exposure, no-ad and close on to the HBBannerAdListener, and an
 * exposure also records the placement's last-show time. release destroys the view created by the
 * most recent show.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.banner.HBBannerAd
import com.prinotec.cnadunion.adtype.banner.HBBannerAdListener
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError

class HBQQBannerAd(adPlacement: String, loadedTime: Long, adInfo: AdInfo) : HBBannerAd(adPlacement, adInfo, loadedTime) {

    /**
     * Null until show runs with an Activity, and null again after release.
     */
    private var bannerView: UnifiedBannerView? = null

    override fun show(container: ViewGroup, listener: HBBannerAdListener, activity: Activity?) {
        // Without an Activity, show returns without calling the listener, so the caller gets no
        // callback at all.
        if (null == activity) {
            return
        }
        // 创建UnifiedBannerView
        bannerView = UnifiedBannerView(activity, adInfo.adId, object : UnifiedBannerADListener {
            override fun onADClicked() {
                Log.d(TAG, "$adPlacement onADClicked")
                listener.onAdClicked()
            }

            override fun onADExposure() {
                Log.d(TAG, "$adPlacement onADExposure")
                listener.onAdViewed()
                // The time is recorded on exposure, not on receive, so a banner that loads but is
                // never exposed leaves the stored time unchanged.
                HBQQAdHelper.setLastShowAdTime(adPlacement)
            }

            override fun onADReceive() {
                Log.d(TAG, "$adPlacement onADReceive")
            }

            override fun onNoAD(adError: AdError?) {
                Log.d(TAG, "$adPlacement onNoAD errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
                // A failed fetch surfaces here as onAdFailed, since loading only happens inside
                // show.
                listener.onAdFailed("HBQQBannerAd onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")
            }

            override fun onADOpenOverlay() {
                Log.d(TAG, "$adPlacement onADOpenOverlay")
            }

            override fun onADCloseOverlay() {
                Log.d(TAG, "$adPlacement onADCloseOverlay")
            }

            override fun onADLeftApplication() {
                Log.d(TAG, "$adPlacement onADLeftApplication")
            }

            override fun onADClosed() {
                Log.d(TAG, "$adPlacement onADClosed")
                listener.onAdClosed()
            }
        })

        // Clearing first keeps the banner as the container's only child and removes views left by
        // earlier shows.
        container.removeAllViews()
        container.addView(bannerView)
        // Loading starts only after the view is attached, and the results come back through the
        // listener above.
        bannerView?.loadAD()
    }

    override fun release() {
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * Converts dp to pixels using screen density; for example, 50 dp at density 2.0 gives 100 px.
     */
    private fun dp2Px(context: Context, dp: Float): Float {
        val r = context.resources
        return dp * r.displayMetrics.density
    }

    companion object {
        const val TAG = "HBQQBannerAd"
    }

}
