/*
 * Wraps a loaded OWRewardedAd and relays its playback events to the caller's listener. The class
 * implements HBRewardVideoAdListener itself: each callback forwards to the listener that show
 * stores, then logs. Before show, callbacks only log. show plays the ad only in the Activity it
 * was attached to at load. onAdViewed also records the show time in HBOneWayAdHelper.
 */
package com.prinotec.cnadunion.advendor.oneway

import android.app.Activity
import android.util.Log

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener

import java.lang.ref.WeakReference

import mobi.oneway.export.Ad.OWRewardedAd

class HBOneWayRewardVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val owRewardedAd: OWRewardedAd, attachedActivityRef: WeakReference<Activity>) : HBRewardVideoAd(adPlacement, adInfo, loadedTime, attachedActivityRef), HBRewardVideoAdListener {

    companion object {
        private const val TAG = "HBOneWayRewardVideoAd"
    }

    /**
     * Set by show and read by every forwarding callback through a null-safe call.
     */
    private var listener: HBRewardVideoAdListener? = null

    override fun release() {
        // The SDK method name is used as spelled.
        owRewardedAd.destory()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$adPlacement onAdClicked")
    }

    override fun onAdClose() {
        listener?.onAdClose()
        Log.d(TAG, "$adPlacement onAdClose")
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
        Log.d(TAG, "$adPlacement onAdViewed")
        // Stamped with the current time after the caller's listener has run.
        HBOneWayAdHelper.setLastShowAdTime(adPlacement)
    }

    override fun onRewardVerify() {
        listener?.onRewardVerify()
        Log.d(TAG, "$adPlacement onRewardVerify")
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
        Log.d(TAG, "$adPlacement onVideoComplete")
    }

    override fun show(listener: HBRewardVideoAdListener, activity: Activity) {
        // Fails if the Activity differs, or if the reference is null or cleared, since the
        // comparison then becomes activity != null.
        if (activity != attachedActivityRef?.get()) {
            listener.onAdFailed("HBOneWayRewardVideoAd $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }
        // Stored before show so callbacks fired during playback reach this listener.
        this.listener = listener
        owRewardedAd.show(activity)
    }
}
