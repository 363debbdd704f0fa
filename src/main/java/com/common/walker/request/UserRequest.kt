/*
 * Declares the Retrofit endpoints for account, ads, upgrade, payment and health-profile calls,
 * each returning the raw body as a ResponseBody for the caller to parse. Every path begins with a
 * slash, so it resolves from the root of the base URL's host. Several endpoints come in pairs, one
 * for a signed-in user and one for a visitor, and UserRequestHelper picks between them. Methods
 * marked @FormUrlEncoded send their @Field arguments as a form body under the annotated names.
 */
package com.common.walker.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserRequest {
    @FormUrlEncoded
    @POST("/api/feedback/create")
    fun feedback(@Field("content") content: String): Call<ResponseBody>

    /**
     * Signed-in counterpart of getVisitorDoubleCoinsModeAdsConfig;
     * UserRequestHelper.getDisturbInterstitialAdsConfig chooses between the two by login state.
     */
    @GET("/api/ads/walkAdsConfigByAuth")
    fun getDoubleCoinsModeAdsConfig(): Call<ResponseBody>

    @GET("/api/upgrade")
    fun getNewVersionInfo(): Call<ResponseBody>

    @GET("/api/cash/member")
    fun getRemoveAdsFee(): Call<ResponseBody>

    /**
     * Posted with no parameters; visitors use getVisitorUserInfo instead.
     */
    @POST("/api/userinfo")
    fun getUserInfo(): Call<ResponseBody>

    @GET("/api/ads/walkAdsConfig")
    fun getVisitorDoubleCoinsModeAdsConfig(): Call<ResponseBody>

    @POST("/api/taskVisitor/userinfo")
    fun getVisitorUserInfo(): Call<ResponseBody>

    @GET("/api/app/wechatAppId")
    fun getVisitorWeixinAppId(): Call<ResponseBody>

    @GET("/api/wechatAppIdByAuth")
    fun getWeixinAppId(): Call<ResponseBody>

    @POST("/api/weixin/payment")
    fun removeAds(): Call<ResponseBody>

    /**
     * Weight and both times travel as strings already formatted by the caller, while sex and
     * sportLevel are integer codes; visitorSaveUserHealthInfo sends the same five fields to a
     * visitor path.
     */
    @FormUrlEncoded
    @POST("/api/guard/saveByAuth")
    fun saveUserHealthInfo(@Field("sex") sex: Int,
                           @Field("sportLevel") sportLevel: Int,
                           @Field("weight") weight: String,
                           @Field("getUpTime") getUpTime: String,
                           @Field("sleepTime") sleepTime: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/send-inviter-code")
    fun sendInviteCode(@Field("task_id") taskId: Int,
                       @Field("task_type") taskType: Int,
                       @Field("invitation_code") invitationCode:String): Call<ResponseBody>

    /**
     * is_open_ads is an integer flag supplied by the caller, and visitorSwitchDoubleCoinsMode
     * posts the same field for visitors.
     */
    @FormUrlEncoded
    @POST("/api/user/adsSwitch")
    fun switchDoubleCoinsMode(@Field("is_open_ads") isOpenAds: Int): Call<ResponseBody>

    @POST("/api/user/destroy")
    fun unregister(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/guard/save")
    fun visitorSaveUserHealthInfo(@Field("sex") sex: Int,
                                  @Field("sportLevel") sportLevel: Int,
                                  @Field("weight") weight: String,
                                  @Field("getUpTime") getUpTime: String,
                                  @Field("sleepTime") sleepTime: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/taskVisitor/adsSwitch")
    fun visitorSwitchDoubleCoinsMode(@Field("is_open_ads") isOpenAds: Int): Call<ResponseBody>
 }
