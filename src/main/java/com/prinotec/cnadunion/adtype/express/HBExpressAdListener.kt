package com.prinotec.cnadunion.adtype.express

interface HBExpressAdListener {
    fun onAdClicked()

    fun onAdFailed(message: String)

    fun onAdViewed()
}
