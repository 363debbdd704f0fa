package com.prinotec.pushunion

/**
 * What the app hears from the vendor channel HBPushManager.init chose. Each channel says once that
 * push is on; vivo, Huawei and OPPO also hand on their token, which may be null.
 */
interface HBPushListener {
    fun onVivoPushInited()

    fun onVivoPushToken(token: String?)

    fun onHuaweiPushInited()

    fun onHuaweiPushToken(token: String?)

    fun onOppoPushInited()

    fun onOppoPushToken(token: String?)

    fun onXiaomiPushInited()
}
