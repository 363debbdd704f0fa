package com.prinotec.cnadunion.adtype.express

import android.app.Activity
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBExpressAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    /**
     * Renders the ad into the container.
     */
    abstract fun show(container: ViewGroup, listener: HBExpressAdListener, activity: Activity?)

    abstract fun release()
}
