/*
 * Wraps a loaded ByteDance full-screen video ad so it can be shown through the common HBVideoAd
 * interface. show first attaches an interaction listener, which turns SDK callbacks into
 * HBVideoAdListener calls. It then asks the SDK to display the ad on the given activity. Because
 * the listener is attached before display starts, events raised while the ad is showing reach the
 * caller.
 */
package com.prinotec.cnadunion.advendor.tt

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.video.HBVideoAd
import com.prinotec.cnadunion.adtype.video.HBVideoAdListener

class HBTTVideoAd(adPlacement : String,
                  adInfo: AdInfo,
                  loadedTime: Long,
                  private val videoAd: TTFullScreenVideoAd): HBVideoAd(adPlacement, adInfo, loadedTime) {

    override fun show(listener: HBVideoAdListener, activity: Activity) {

        videoAd.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onAdShow() {
                    Log.d(TAG, "${adPlacement} onAdShow")
                    listener.onAdViewed()
                    // The show time for this placement is stored through HBTTAdHelper at the
                    // moment the ad becomes visible, not when it was loaded.
                    HBTTAdHelper.setLastShowAdTime(adPlacement)
                }

                override fun onAdVideoBarClick() {
                    Log.d(TAG, "${adPlacement} onAdVideoBarClick")
                    listener.onAdClicked()
                }

                override fun onAdClose() {
                    Log.d(TAG, "${adPlacement} onAdClose")
                    listener.onAdClose()
                }

                override fun onVideoComplete() {
                    Log.d(TAG, "${adPlacement} onVideoComplete")
                    listener.onVideoComplete()
                }

                // A skip is only logged, and nothing is forwarded to the caller's listener.
                override fun onSkippedVideo() {
                    Log.d(TAG, "${adPlacement} onSkippedVideo")
                }

            })
        videoAd.showFullScreenVideoAd(activity)
    }



    companion object{
        const val TAG = "HBTTVideoAd"
    }

}
