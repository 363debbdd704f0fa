package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.qq.e.ads.rewardvideo.RewardVideoAD

/**
 * The loader forwards the SDK's events here, and they reach the listener given to show.
 */
class HBQQRewardVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, private val rewardVideoAD: RewardVideoAD) : HBRewardVideoAd(adPlacement, adInfo, loadedTime), HBRewardVideoAdListener {

    companion object {
        const val TAG = "HBQQRewardVideoAd"
    }

    private var listener: HBRewardVideoAdListener? = null

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdClose() {
        listener?.onAdClose()
    }

    override fun onAdFailed(message: String) {
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
        listener?.onAdFailed(message)
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
        HBQQAdHelper.setLastShowAdTime(adPlacement)
    }

    override fun onRewardVerify() {
        listener?.onRewardVerify()
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        Log.d(TAG, "$adPlacement try to show")
        this.listener = listener
        rewardVideoAD.showAD(activity)
    }

    override fun release() {
        listener = null
    }
}
