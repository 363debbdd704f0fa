package com.prinotec.cnadunion.adtype.banner

interface HBBannerAdListener {
    fun onAdClicked()

    fun onAdViewed()

    fun onAdFailed(message: String)

    fun onAdClosed()
}
