package com.prinotec.cnadunion.adtype.interstitial

interface HBInterstitialAdListener {
    fun onAdClicked()

    fun onAdClosed()

    fun onAdFailed(message: String)

    fun onAdViewed()
}
