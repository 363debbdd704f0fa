package com.prinotec.cnadunion.adtype.banner

import android.app.Activity
import android.view.ViewGroup

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBBannerAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(container: ViewGroup, listener: HBBannerAdListener, activity: Activity?)

    abstract fun release()
}
