package com.prinotec.cnadunion.adtype.rewardvideo

import android.app.Activity

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

import java.lang.ref.WeakReference

abstract class HBRewardVideoAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long, val attachedActivityRef: WeakReference<Activity>? = null) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(listener: HBRewardVideoAdListener, activity: Activity)

    abstract fun release()
}
