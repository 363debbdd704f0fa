/*
 * Wraps a NativeExpressADView that is already loaded and tied to the Activity it was loaded for.
 * The class is also its own HBExpressAdListener, so events called on it are forwarded to the
 * listener saved by show. Events that arrive before show or after release reach no one. onAdViewed
 * also records the placement's last-show time through HBQQAdHelper.
 */
package com.prinotec.cnadunion.advendor.qq

import android.app.Activity
import android.util.Log
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.qq.e.ads.nativ.NativeExpressADView

import java.lang.ref.WeakReference

class HBQQExpressAd(
    adPlacement: String,
    adInfo: AdInfo,
    loadedTime: Long,
    private val expressAd: NativeExpressADView,
    private val attachedActivityRef: WeakReference<Activity>
) : HBExpressAd(adPlacement, adInfo, loadedTime), HBExpressAdListener {

    companion object {
        const val TAG = "HBQQExpressAd"
    }

    private var listener: HBExpressAdListener? = null

    override fun onAdClicked() {
        listener?.onAdClicked()
        Log.d(TAG, "$adPlacement onAdClicked")
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed("$TAG $adPlacement onAdFailed message:$message")
        Log.d(TAG, "$adPlacement onAdFailed message:$message")
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
        Log.d(TAG, "$adPlacement onAdViewed")
        HBQQAdHelper.setLastShowAdTime(adPlacement)
    }

    override fun show(container: ViewGroup, listener: HBExpressAdListener, activity: Activity?) {
        Log.d(TAG, "$adPlacement try to show")
        // This is an identity check. A different Activity, or a reference that has been cleared,
        // fails through the passed listener, which is then not saved.
        if (activity !== attachedActivityRef.get()) {
            listener.onAdFailed("$TAG $adPlacement activity !== attachedActivity")
            Log.d(TAG, "$adPlacement activity !== attachedActivity")
            return
        }
        this.listener = listener
        container.removeAllViews()
        container.addView(expressAd)
        // Rendering happens after the view is added, so it draws inside the container.
        expressAd.render()
    }

    /**
     * Clearing the listener drops any events that arrive after the view is destroyed.
     */
    override fun release() {
        expressAd.destroy()
        listener = null
    }

}
