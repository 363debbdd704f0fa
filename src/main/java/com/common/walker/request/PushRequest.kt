/*
 * Declares the one endpoint that sends a device push token to the server together with an integer
 * brand type.
 */
package com.common.walker.request

import retrofit2.Call

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PushRequest {
    /**
     * 上报推送token
     */
    @POST("/api/reportPushToken")
    @FormUrlEncoded
    fun reportPushToken(@Field("brandType")brandType: Int, @Field("pushToken") pushToken: String): Call<ResponseBody>

}
