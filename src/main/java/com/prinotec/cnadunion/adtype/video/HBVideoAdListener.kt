package com.prinotec.cnadunion.adtype.video

interface HBVideoAdListener {
    fun onAdViewed()

    fun onAdClicked()

    fun onAdClose()

    fun onVideoComplete()
}
