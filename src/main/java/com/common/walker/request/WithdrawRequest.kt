/*
 * Declares the Retrofit endpoints for withdrawal options, payout history and withdrawal requests,
 * each returning the raw response body.
 */
package com.common.walker.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface WithdrawRequest {
    @POST("/api/taskVisitor/cashConfig")
    fun getVisitorWithdrawList(): Call<ResponseBody>

    @POST("/api/pay/history")
    fun getWithdrawHistory(): Call<ResponseBody>

    @POST("/api/cash-config")
    fun getWithdrawList(): Call<ResponseBody>

    /**
     * The chosen payment option goes as the form field payment.
     */
    @FormUrlEncoded
    @POST("/api/pay")
    fun withdraw(@Field("payment") payment: String): Call<ResponseBody>
 }
