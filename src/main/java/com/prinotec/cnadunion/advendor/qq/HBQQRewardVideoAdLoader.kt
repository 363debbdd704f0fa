package com.prinotec.cnadunion.advendor.qq

import android.content.Context
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.HBBaseAdLoader
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class HBQQRewardVideoAdLoader(context: Context, adPlacement: String, adInfo: AdInfo) : HBBaseAdLoader<HBRewardVideoAd>(context, adPlacement, adInfo) {

    companion object {
        const val TAG = "HBQQRewardVideoAdLoader"
    }

    /**
     * Kept as a field so onADLoad can hand this same instance to the ad wrapper.
     */
    private var rewardVideoAD: RewardVideoAD? = null

    override fun loadAd(listener: HBAdLoadListener<HBRewardVideoAd>, adParams: HBAdParams?) {
        Log.d(TAG, "$adPlacement start loading ad")
        if (!HBQQAdHelper.inited) {
            Log.d(TAG, "$adPlacement not init")
            listener.onFailed("$adPlacement not init")
            return
        }
        rewardVideoAD = RewardVideoAD(context, adInfo.adId, object : RewardVideoADListener {
            // Stays null until onADLoad, so earlier show events are dropped.
            var videoAd: HBQQRewardVideoAd? = null

            override fun onADLoad() {
                Log.d(TAG, "$adPlacement onADLoad")
                videoAd = HBQQRewardVideoAd(adPlacement, adInfo, System.currentTimeMillis(), rewardVideoAD!!)
                listener.onSucceed(videoAd!!)
            }

            override fun onADShow() {
                videoAd?.onAdViewed()
            }

            override fun onADClick() {
                videoAd?.onAdClicked()
            }

            override fun onVideoComplete() {
                videoAd?.onVideoComplete()
            }

            override fun onReward() {
                videoAd?.onRewardVerify()
            }

            override fun onADClose() {
                videoAd?.onAdClose()
            }

            // Before the load this fails the load; after it, the shown ad fails.
            override fun onError(adError: AdError?) {
                val message = "$TAG onError, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}"
                Log.e(TAG, "$adPlacement $message")
                videoAd?.onAdFailed(message) ?: listener.onFailed(message)
            }
        })
        rewardVideoAD?.loadAD()
    }
}
