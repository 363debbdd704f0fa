/*
 * Wraps a loaded FoxSplashAd as an HBSplashAd and relays its events. Call show() first: it places
 * the ad's view in the container and stores the listener. The loader's SDK callbacks then call
 * onAdClicked, onAdDismissed and onAdViewed on this object, which log each event and pass it to
 * the stored listener. Events that arrive before show() are only logged.
 */
package com.prinotec.cnadunion.advendor.tuiya

import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.lechuan.midunovel.view.holder.FoxSplashAd

class HBTuiYaSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val foxSplashAd: FoxSplashAd) : HBSplashAd(adPlacement, adInfo, loadedTime), HBSplashAdListener {
    private companion object {
        const val TAG = "HBTuiYaSplashAd"
    }

    /**
     * Stays null until show() sets it, so the ?. calls below do nothing but log before then.
     */
    private var listener: HBSplashAdListener? = null
    override fun onAdClicked() {
        Log.d(TAG, "$adPlacement onAdClicked")
        listener?.onAdClicked()
    }

    override fun onAdDismissed(dismissedType: HBSplashAdListener.DismissedType, message: String) {
        Log.d(TAG, "$adPlacement dismissedType:$dismissedType, message:$message")
        listener?.onAdDismissed(dismissedType, message)
    }

    override fun onAdViewed() {
        Log.d(TAG, "$adPlacement onAdViewed")
        listener?.onAdViewed()
        // Runs after the listener is notified and records a per-placement show time through
        // HBTuiYaAdHelper.
        HBTuiYaAdHelper.setLastShowAdTime(adPlacement)
    }

    override fun show(container: ViewGroup, listener: HBSplashAdListener) {
        container.removeAllViews()
        foxSplashAd.scaleType = ImageView.ScaleType.FIT_XY
        foxSplashAd.setCountTtime(5)
        // Assigned before the null-view check, so that early dismissal below reaches the caller.
        this.listener = listener
        // With no view to display, dismissal is reported at once with OTHER, so the caller does
        // not wait for events that cannot come.
        if (foxSplashAd.view == null) {
            Log.d(TAG, "$adPlacement tuiya foxSplashAd.view == null")
            this.listener?.onAdDismissed(HBSplashAdListener.DismissedType.OTHER, "tuiya foxSplashAd.view == null")
            return
        }
        // A view can have only one parent, and addView throws if it is still attached. Clearing
        // the old parent removes every child it holds, not only this view.
        if (foxSplashAd.view.parent != null) {
            (foxSplashAd.view.parent as ViewGroup).removeAllViews()
        }
        container.addView(foxSplashAd.view)
    }
}
