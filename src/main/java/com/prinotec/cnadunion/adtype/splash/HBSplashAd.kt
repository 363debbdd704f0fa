/*
 * Abstract splash ad that holds a placement, its AdInfo and load time; each subclass renders
 * itself into a caller-supplied container.
 */
package com.prinotec.cnadunion.adtype.splash

import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBSplashAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(container: ViewGroup, listener: HBSplashAdListener)
}
