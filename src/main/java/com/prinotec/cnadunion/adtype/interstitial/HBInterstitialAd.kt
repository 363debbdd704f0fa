package com.prinotec.cnadunion.adtype.interstitial

import android.app.Activity

import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.adtype.HBBaseAd

abstract class HBInterstitialAd(adPlacement: String, adInfo: AdInfo, loadedTime: Long) : HBBaseAd(adPlacement, adInfo, loadedTime) {
    abstract fun show(listener: HBInterstitialAdListener, activity: Activity)

    abstract fun release()
}
