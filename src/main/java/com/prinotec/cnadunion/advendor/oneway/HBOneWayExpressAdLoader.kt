/*
 * Loads one OneWay feed ad for a placement and wraps it as an HBExpressAd. The loader first checks
 * that HBOneWayAdHelper has been initialised. It then requests feed ads for adInfo.adId and
 * reports through the HBAdLoadListener exactly once per SDK callback: onSucceed with the wrapped
 * ad, or onFailed with a message.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.express.HBExpressAd

import mobi.oneway.export.Ad.OWFeedAd
import mobi.oneway.export.AdListener.feed.OWFeedAdListener
import mobi.oneway.export.enums.OnewaySdkError
import mobi.oneway.export.feed.IFeedAd

class HBOneWayExpressAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBExpressAd>(context, adPlacement, adInfo) {

    companion object {
        private const val TAG = "HBOneWayExpressAdLoader"
    }

    override fun loadAd(listener: HBAdLoadListener<HBExpressAd>, adParams: HBAdParams?) {

        Log.d(TAG, "$adPlacement start loading ad")

        // Without this guard the SDK would be used unconfigured; failing here gives the caller an
        // immediate onFailed instead.
        if (!HBOneWayAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }

        val owFeedAd = OWFeedAd(context, adInfo.adId)

        owFeedAd.load(object: OWFeedAdListener {
            override fun onAdLoad(feedAds: List<IFeedAd>?) {
                Log.d(TAG, "$adPlacement onAdLoad")
                // Both a null and an empty list count as failure, so onSucceed never receives a
                // wrapper without an IFeedAd.
                if (feedAds.isNullOrEmpty()) {
                    listener.onFailed("HBOneWayExpressAdLoader feedAds.isNullOrEmpty()")
                    return
                }
                // Only the first ad is kept; any others in the list are dropped. loadedTime is
                // stamped when the callback arrives, not when loading started.
                val ad = HBOneWayExpressAd(adPlacement, adInfo, System.currentTimeMillis(), feedAds.first())
                listener.onSucceed(ad)
            }

            // Both values may be null and then appear as "null" in the message passed to onFailed.
            override fun onError(onewaySdkError: OnewaySdkError?, msg: String?) {
                Log.d(TAG, "$adPlacement onError, onewaySdkError:${onewaySdkError?.name}, msg:$msg")
                listener.onFailed("$adPlacement onError, onewaySdkError:${onewaySdkError?.name}, msg:$msg")
            }
        })

    }
}
