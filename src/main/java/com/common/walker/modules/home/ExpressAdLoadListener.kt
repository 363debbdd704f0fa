/*
 * Receives the result of loading the home-bottom express ad. On success it shows the container,
 * empties adContainer, stores the ad in the fragment and shows it there. Its listener logs views,
 * clicks and display failures, and a display failure hides the container again. Each display event
 * is logged twice to analytics, under a vendor-specific name and under "ad", both with the
 * home-bottom placement.
 */
package com.common.walker.modules.home

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.common.walker.Constants
import com.common.walker.R
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnframework.analytics.HBAnalytics

class ExpressAdLoadListener(private val fragment: HomeFragment) : HBAdLoadListener<HBExpressAd> {
    override fun onSucceed(ad: HBExpressAd) {
        // If the view is gone or the layout has no adContainer, the listener releases the ad
        // before changing any view or storing it.
        fragment.view?.findViewById<FrameLayout>(R.id.adContainer) ?: return ad.release()
        // The container is made visible before the ad is shown; onAdFailed sets it back to GONE.
        fragment.requireView().findViewById<FrameLayout>(R.id.container)?.apply {
            visibility = View.VISIBLE
        }
        fragment.requireView().findViewById<FrameLayout>(R.id.adContainer)?.apply {
            // Views from an earlier ad are removed, so only the new ad fills adContainer.
            removeAllViews()
        }
        // Each successful load replaces the ad held by the fragment.
        fragment.expressAd = ad
        fragment.expressAd?.apply {
            val adContainer = fragment.requireView().findViewById<FrameLayout>(R.id.adContainer)
            show(adContainer, object : HBExpressAdListener {
                override fun onAdViewed() {
                    Log.d("HomeFragment", "广告展示")
                    // The vendor-specific event name joins "ad_" and adInfo.adVendorTypeName, so a
                    // type name "abc" gives "ad_abc".
                    HBAnalytics.logEvent(
                        fragment.activity,
                        "ad_${adInfo.adVendorTypeName}",
                        Constants.adPlacementExpressHomeBottom,
                        "viewed"
                    )
                    HBAnalytics.logEvent(
                        fragment.activity,
                        "ad",
                        Constants.adPlacementExpressHomeBottom,
                        "viewed"
                    )
                }

                override fun onAdFailed(message: String) {
                    fragment.requireView().findViewById<FrameLayout>(R.id.container)?.apply {
                        visibility = View.GONE
                    }
                    Log.d("HomeFragment", "message: $message")
                    HBAnalytics.logEvent(
                        fragment.activity,
                        "ad_${adInfo.adVendorTypeName}",
                        Constants.adPlacementExpressHomeBottom,
                        "failed"
                    )
                    HBAnalytics.logEvent(
                        fragment.activity,
                        "ad",
                        Constants.adPlacementExpressHomeBottom,
                        "failed"
                    )
                }

                override fun onAdClicked() {
                    Log.d("HomeFragment", "广告被点击")
                    HBAnalytics.logEvent(
                        fragment.activity,
                        "ad_${adInfo.adVendorTypeName}",
                        Constants.adPlacementExpressHomeBottom,
                        "clicked"
                    )
                    HBAnalytics.logEvent(
                        fragment.activity,
                        "ad",
                        Constants.adPlacementExpressHomeBottom,
                        "clicked"
                    )
                }
            }, fragment.activity)
        }
    }

    /**
     * A load failure logs only the generic "ad" event with the action "ad_failed" and changes no
     * views, so the container keeps its current visibility.
     */
    override fun onFailed(message: String) {
        Log.d("HomeFragment", "message $message")
        HBAnalytics.logEvent(
            fragment.activity,
            "ad",
            Constants.adPlacementExpressHomeBottom,
            "ad_failed"
        )
    }
}
