package com.common.walker.request

object PushRequestHelper {
    @JvmField
    val request: PushRequest = RequestManager.retrofit.b(PushRequest::class.java)

    /**
     * Takes a BaseCallback, so the reply is decoded there.
     */
    fun reportPushToken(brandType: Int, pushToken: String, callback: BaseCallback) {
        request.reportPushToken(brandType, pushToken).a(callback)
    }


}
