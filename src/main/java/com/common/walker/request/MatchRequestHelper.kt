/*
 * Enqueues the MatchRequest calls. Only match info switches between the user and visitor
 * endpoints, based on login state.
 */
package com.common.walker.request

import com.common.walker.UserInfoManager

import retrofit2.Callback

import okhttp3.ResponseBody


object MatchRequestHelper {

    /**
     * Built from RequestManager.retrofit the first time the object is used.
     */
    @JvmField
    val request: MatchRequest = RequestManager.retrofit.create(MatchRequest::class.java)

    /**
     * 获取比赛信息
     */
    fun getMatchInfo(callback: Callback<ResponseBody>) {
        // Login state is read on each call, so a user who logs in later gets the user endpoint on
        // the next request.
        if (UserInfoManager.isLogin()) {
            request.getMatchInfo().enqueue(callback)
        } else {
            request.getVisitorMatchInfo().enqueue(callback)
        }
    }

    /**
     * 加入(退出）挑战赛
     */
    fun joinMatch(type: Int, callback: Callback<ResponseBody>) {
        request.joinMatch(type).enqueue(callback)
    }

    /**
     * 领取挑战赛赢取的金币
     */
    fun fetchChallengeCoins(callback: Callback<ResponseBody>) {
        request.fetchChallengeCoins().enqueue(callback)
    }

    /**
     * 获取比赛记录
     */
    fun getMatchRecordList(callback: Callback<ResponseBody>) {
        request.getMatchRecordList().enqueue(callback)
    }

    /**
     * 上报步数
     */
    fun reportSteps(steps: Int, callback: Callback<ResponseBody>) {
        // Steps are sent as an Int form field; the count is not checked here.
        request.reportSteps(steps).enqueue(callback)
    }

}
