/*
 * Requests a full-screen video ad from the ByteDance SDK for one placement and returns the result
 * as an HBTTVideoAd. loadAd builds an AdSlot from the placement's ad id and the screen size. It
 * then gets a native loader from HBTTAdHelper and reports through HBAdLoadListener. Success goes
 * to onSucceed with the wrapped ad. An SDK error, or a missing native loader, goes to onFailed
 * with a message that includes the placement.
 */
package com.prinotec.cnadunion.advendor.tt

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.video.HBVideoAd
import com.prinotec.cnadunion.utils.DisplayUtil

class HBTTVideoAdLoader(
    context: Context,
    adPlacement: String,
    adInfo: AdInfo
): HBBaseAdLoader<HBVideoAd>(context, adPlacement, adInfo){
    override fun loadAd(listener: HBAdLoadListener<HBVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        val adSlot = AdSlot.Builder()
            .setCodeId(adInfo.adId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(DisplayUtil.screenWidth(context),
                DisplayUtil.screenWithOutNavigationBarHeight(context))
            .setOrientation(1)
            .build()
        val ttAdNative = HBTTAdHelper.createAdNative(context)

        if (ttAdNative != null) {
            ttAdNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    listener.onFailed("${TAG} $adPlacement load failed code:$code, message:$message")
                    Log.d(TAG, "${adPlacement} load failed code:$code, message:$message")
                }

                // The loaded time given to the wrapper is the wall-clock moment of this callback,
                // not the moment the request was sent.
                override fun onFullScreenVideoAdLoad(videoAd: TTFullScreenVideoAd) {
                    listener.onSucceed(HBTTVideoAd(adPlacement, adInfo, System.currentTimeMillis(), videoAd))
                    Log.d(TAG, "${adPlacement} load succeed")
                }

                // Cache completion is only logged, because success was already reported from
                // onFullScreenVideoAdLoad.
                override fun onFullScreenVideoCached() {
                    Log.d(TAG, "${adPlacement} video cached")
                }
            })
        } else {
            // A null native loader is treated as the SDK not being initialised, so the request
            // fails at once and the SDK is never asked for an ad.
            listener.onFailed("${TAG} not init")
        }

    }

    companion object{
        const val TAG = "HBTTVideoAdLoader"
    }

}
