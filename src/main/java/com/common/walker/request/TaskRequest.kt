/*
 * Declares the server endpoints as a Retrofit interface; every method returns a raw
 * Call<ResponseBody>, so callers parse replies themselves. Most signed-in endpoints have a visitor
 * twin with the same fields, and TaskRequestHelper picks between the two. Only the per-call fields
 * appear here: SignInterceptor adds the shared fields, sign and device identifiers, to the form
 * body for POST and to the query string for GET. Paths begin with "/", so Retrofit resolves them
 * from the host root rather than under any path in the base URL.
 */
package com.common.walker.request

import retrofit2.Call
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface TaskRequest {

    /**
     * Paired with visitorCheck, which takes the same four fields.
     */
    @FormUrlEncoded
    @POST("/api/sign/create")
    fun check(@Field("task_type") taskType: Int,
              @Field("task_id") taskId: Int,
              @Field("sign_day") signDay: Int,
              @Field("is_double") isDouble: Int): Call<ResponseBody>

    /**
     * A POST with no fields; its empty body is replaced by a form of the shared fields before it
     * is sent.
     */
    @POST("/api/task/get-sign-task-list")
    fun getCheckList(): Call<ResponseBody>

    @POST("/api/user/coins")
    fun getCoinsInfo(): Call<ResponseBody>

    /**
     * The default is_sport of 0 applies only to Kotlin callers that omit it;
     * TaskRequestHelper.taskDone always passes a value.
     */
    @FormUrlEncoded
    @POST("/api/task/done")
    fun taskDone(@Field("task_type") taskType: Int,
                 @Field("task_id") taskId: Int,
                 @Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/task/fetch-coin")
    fun getCustomTaskDoneCoins(@Field("task_type") taskType: Int,
                               @Field("task_id") taskId: Int,
                               @Field("is_double") isDouble: Int,
                               @Field("position") position: Int?,
                               @Field("sign_day") signDay: Int?,
                               @Field("steps") steps: Int?,
                               @Field("packageName") packageName: String?): Call<ResponseBody>

    @POST("/api/task/get-active-coin-list")
    fun getRandomCoinsInfo(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/task/list")
    fun getTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    /**
     * A GET, so the shared fields and the sign are appended as query parameters.
     */
    @GET("/api/task/distributeAppList")
    fun getDownloadTaskList(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/task/installedReport")
    fun reportDownloadTaskDone(@Field("packageName") packageName: String): Call<ResponseBody>

    /**
     * Has no visitor twin, so the helper sends it whatever the login state.
     */
    @GET("/api/task/stormPass")
    fun getBreakthroughList(): Call<ResponseBody>

    @GET("/api/isRedPackageFetched")
    fun isRedPackageFetched(): Call<ResponseBody>

    @POST("/api/task/isCanFetchDrinkCoins")
    fun isCanFetchDrinkCoins(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/task/sport-list")
    fun getSportTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    @POST("/api/user/share")
    fun getWXShareInfo(): Call<ResponseBody>

    // 游客模式对应接口

    @FormUrlEncoded
    @POST("/api/taskVisitor/signCreate")
    fun visitorCheck(@Field("task_type") taskType: Int,
                     @Field("task_id") taskId: Int,
                     @Field("sign_day") signDay: Int,
                     @Field("is_double") isDouble: Int): Call<ResponseBody>

    @POST("/api/taskVisitor/getSignTaskList")
    fun getVisitorCheckList(): Call<ResponseBody>

    @POST("/api/taskVisitor/userCoins")
    fun getVisitorCoinsInfo(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/taskVisitor/done")
    fun taskVisitorDone(@Field("task_type") taskType: Int,
                 @Field("task_id") taskId: Int,
                 @Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/taskVisitor/fetchCoin")
    fun getVisitorCustomTaskDoneCoins(@Field("task_type") taskType: Int,
                                      @Field("task_id") taskId: Int,
                                      @Field("is_double") isDouble: Int,
                                      @Field("position") position: Int?,
                                      @Field("sign_day") signDay: Int?,
                                      @Field("steps") steps: Int?,
                                      @Field("packageName") packageName: String?): Call<ResponseBody>

    @POST("/api/taskVisitor/getActiveCoinList")
    fun getVisitorRandomCoinsInfo(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/taskVisitor/list")
    fun getVisitorTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/taskVisitor/sportList")
    fun getVisitorSportTaskList(@Field("is_sport") isSport: Int = 0): Call<ResponseBody>

    @POST("/api/taskVisitor/isCanFetchDrinkCoins")
    fun isVisitorCanFetchDrinkCoins(): Call<ResponseBody>

    /**
     * Sits under /api/user rather than /api/taskVisitor, unlike the other visitor endpoints.
     */
    @POST("/api/user/shareNoLogin")
    fun getVisitorWXShareInfo(): Call<ResponseBody>
}
