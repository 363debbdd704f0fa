/*
 * Retrofit endpoints for the lucky draw: prize lists and prize claims in logged-in and visitor
 * forms, the winner feed, and earning an extra draw by watching a video.
 */
package com.common.walker.request

import retrofit2.Call

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface LuckDrawRequest {
    /**
     * 获取抽奖信息(用户接口)
     */
    @GET("/api/task/prizeListByAuth")
    fun getLuckDrawInfo(): Call<ResponseBody>

    /**
     * 领取抽奖
     * @param placeholder 占位符
     */
    @POST("/api/task/fetchPrizeByAuth")
    @FormUrlEncoded
    fun getLuckDrawReward(@Field("placeholder") placeholder: String = ""): Call<ResponseBody>

    /**
     * 获取抽奖获奖数据
     */
    @GET("/api/task/prizeLamp")
    fun getLuckDrawWinnerInfo(): Call<ResponseBody>

    /**
     * 获取抽奖信息(游客接口)
     */
    @GET("/api/task/prizeList")
    fun getVisitorLuckDrawInfo(): Call<ResponseBody>

    /**
     * 领取抽奖
     * @param placeholder 占位符
     */
    @POST("/api/task/fetchPrize")
    @FormUrlEncoded
    fun getVisitorLuckDrawReward(@Field("placeholder") placeholder: String = ""): Call<ResponseBody>

    /**
     * 获得一次抽奖机会
     */
    @POST("/api/task/prizeWatchVideo")
    @FormUrlEncoded
    fun luckDrawWatchVideo(@Field("placeholder") placeholder: String = ""): Call<ResponseBody>
}
