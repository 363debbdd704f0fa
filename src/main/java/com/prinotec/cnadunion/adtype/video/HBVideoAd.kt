/*
 * Abstract video ad holding a placement, AdInfo and load time, plus an optional weak Activity
 * reference; each subclass plays itself in a given Activity.
 */
package com.prinotec.cnadunion.adtype.video

import android.app.Activity

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

import java.lang.ref.WeakReference

abstract class HBVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val attachedActivityRef: WeakReference<Activity>? = null) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(listener: HBVideoAdListener, activity: Activity)
}
