/*
 * Retrofit endpoint declarations for SMS verification codes, phone and WeChat login, binding a
 * phone or WeChat account, and checking login status. Each call returns the raw ResponseBody,
 * which a BaseCallback can parse and decrypt.
 */
package com.common.walker.request

import retrofit2.Call

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation from these annotations. The paths begin with '/', so they
 * resolve against the host root of the base URL rather than its path. checkLoginStatus is a POST
 * with no fields, so it sends an empty body.
 */
interface LoginRequest {
    /**
     * 获取短信验证码
     */
    @GET("/api/message/sendV2")
    fun getVerifyCode(@Query("phone") phone: String): Call<ResponseBody>

    /**
     * 短信登录
     */
    @POST("/api/user/login")
    @FormUrlEncoded
    fun phoneLogin(@Field("phone") phone: String,
                @Field("code") code: String,
                @Field("code_sign") codeSign: String): Call<ResponseBody>

    /**
     * 短信绑定
     */
    @POST("/api/user/force-bound-phone")
    @FormUrlEncoded
    fun forceBindPhone(@Field("phone") phone: String): Call<ResponseBody>

    /**
     * 绑定手机号
     */
    @POST("/api/user/bound-phone")
    @FormUrlEncoded
    fun phoneBind(@Field("phone") phone: String,
                  @Field("code") code: String,
                  @Field("code_sign") codeSign: String): Call<ResponseBody>

    /**
     * 微信登录
     */
    @POST("/api/auth/weixin")
    @FormUrlEncoded
    fun weixinLogin(@Field("code") code: String): Call<ResponseBody>

    /**
     * 绑定微信
     */
    @POST("/api/user/force-bound-weixin")
    @FormUrlEncoded
    fun forceBindWeixin(@Field("weixin_id") code: String): Call<ResponseBody>

    /**
     * 绑定微信
     */
    @POST("/api/user/bound-weixin")
    @FormUrlEncoded
    fun weixinBind(@Field("code") code: String): Call<ResponseBody>

    /**
     * 获取登录状态
     */
    @POST("/api/check-login-status")
    fun checkLoginStatus(): Call<ResponseBody>

}
