/*
 * Loads a OneWay rewarded video for one placement and reports the result to an HBAdLoadListener.
 * loadAd checks that the OneWay helper is initialised and that the context is an Activity, then
 * creates an OWRewardedAd with an anonymous SDK listener and starts loading. When onAdReady fires,
 * the ready SDK ad is wrapped in an HBOneWayRewardVideoAd and handed to the load listener. After
 * that, show, click, finish and close events go to that wrapper. The owRewardedAd field is written
 * by loadAd and read or cleared by the callbacks when they fire.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd

import java.lang.ref.WeakReference

import mobi.oneway.export.Ad.OWRewardedAd
import mobi.oneway.export.AdListener.OWRewardedAdListener
import mobi.oneway.export.enums.OnewayAdCloseType
import mobi.oneway.export.enums.OnewaySdkError

class HBOneWayRewardVideoAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBRewardVideoAd>(context, adPlacement, adInfo) {

    companion object {
        const val TAG = "HBOneWayRewardVideoAdLoader"
    }

    private var owRewardedAd: OWRewardedAd? = null

    @SuppressLint("LongLogTag")
    override fun loadAd(listener: HBAdLoadListener<HBRewardVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        // Both precondition checks fail through listener.onFailed before any SDK object exists, so
        // a rejected call never touches owRewardedAd.
        if (!HBOneWayAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        // The OneWay rewarded ad is built from this context, so a non-Activity context is refused
        // here, and the smart cast lets it be passed on below.
        if (context !is Activity) {
            Log.d(TAG, "$adPlacement context !is Activity")
            listener.onFailed("$adPlacement context !is Activity")
            return
        }
        // The field is assigned before loadAd runs, so onAdReady and onSdkError read this same
        // instance.
        owRewardedAd = OWRewardedAd(context, adInfo.adId, object : OWRewardedAdListener {

            // Stays null until onAdReady succeeds, so the safe calls in the other callbacks drop
            // any events that arrive before that.
            private var videoAD: HBOneWayRewardVideoAd? = null

            override fun onAdReady() {
                Log.d(TAG, "$adPlacement onAdReady")
                // The wrapper is created and handed out only when the SDK reports the ad ready.
                // Otherwise the load is reported as failed.
                if (owRewardedAd != null && owRewardedAd?.isReady == true) {
                    videoAD = HBOneWayRewardVideoAd(
                        adPlacement, adInfo, System.currentTimeMillis(), owRewardedAd!!, WeakReference(context)
                    )
                    listener.onSucceed(videoAD!!)
                } else {
                    listener.onFailed("$adPlacement owRewardedAd == null || owRewardedAd?.isReady != true")
                }
            }

            // Completion and reward verification are both signalled on a finish that completed
            // the video; a skip or an error grants nothing.
            override fun onAdFinish(tag: String?, type: OnewayAdCloseType?, sessionId: String?) {
                Log.d(TAG, "$adPlacement onAdFinish")
                if (type != OnewayAdCloseType.COMPLETED) return
                videoAD?.onVideoComplete()
                videoAD?.onRewardVerify()
            }

            override fun onAdClose(tag: String?, onewayVideoCloseType: OnewayAdCloseType?) {
                Log.d(TAG, "$adPlacement onAdClose")
                videoAD?.onAdClose()
            }

            override fun onAdShow(tag: String?) {
                Log.d(TAG, "$adPlacement onAdShow")
                videoAD?.onAdViewed()
            }

            override fun onAdClick(tag: String?) {
                Log.d(TAG, "$adPlacement onAdClick")
                videoAD?.onAdClicked()
            }

            override fun onSdkError(onewaySdkError: OnewaySdkError?, string: String?) {
                Log.e(TAG, "$adPlacement OneWay onSdkError onewaySdkError:${onewaySdkError?.name}, string:$string")
                // The SDK ad is destroyed and the field cleared. The same message then goes to the
                // load listener and, if onAdReady already ran, to the wrapper as well.
                owRewardedAd?.destory()
                owRewardedAd = null
                listener.onFailed("$adPlacement OneWay onSdkError onewaySdkError:${onewaySdkError?.name}, string:$string")
                videoAD?.onAdFailed("$adPlacement OneWay onSdkError onewaySdkError:${onewaySdkError?.name}, string:$string")
            }

        })
        // Starts the SDK load, and its outcome arrives only through the callbacks above.
        owRewardedAd?.loadAd()
    }

}
