/*
 * Retrofit endpoints for the step challenge: challenge info for users and visitors, joining or
 * leaving, claiming won coins, the record list and step reporting.
 */
package com.common.walker.request

import retrofit2.Call

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface MatchRequest {
    /**
     * 获取比赛信息
     */
    @GET("/api/user/challenge")
    fun getMatchInfo(): Call<ResponseBody>

    /**
     * 加入(退出）挑战赛
     */
    @POST("/api/user/signUpChallenge")
    @FormUrlEncoded
    fun joinMatch(@Field("type")type: Int): Call<ResponseBody>

    /**
     * 领取挑战赛赢取的金币
     */
    @POST("/api/user/fetchChallengeCoins")
    @FormUrlEncoded
    fun fetchChallengeCoins(@Field("placeholder") placeholder: String = ""): Call<ResponseBody>

    /**
     * 获取游客模式挑战赛信息
     */
    @GET("/api/taskVisitor/challenge")
    fun getVisitorMatchInfo(): Call<ResponseBody>

    /**
     * Past challenge records; unlike getMatchInfo, this has no visitor variant.
     */
    @GET("/api/user/challengeList")
    fun getMatchRecordList(): Call<ResponseBody>

    /**
     * 上报步数
     */
    @FormUrlEncoded
    @POST("/api/user/reportSteps")
    fun reportSteps(@Field("steps") steps: Int): Call<ResponseBody>

}
