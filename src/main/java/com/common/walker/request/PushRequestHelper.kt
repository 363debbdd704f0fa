/*
 * Sends the push token; the callback must be a BaseCallback, so the reply arrives already parsed.
 */
package com.common.walker.request

object PushRequestHelper {
    @JvmField
    val request: PushRequest = RequestManager.retrofit.create(PushRequest::class.java)

    fun reportPushToken(brandType: Int, pushToken: String, callback: BaseCallback) {
        request.reportPushToken(brandType, pushToken).enqueue(callback)
    }


}
