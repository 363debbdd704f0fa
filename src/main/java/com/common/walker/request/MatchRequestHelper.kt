package com.common.walker.request

import com.common.walker.UserInfoManager

import h.f_2

import okhttp3.ResponseBody

import retrofit2.http.Field

object MatchRequestHelper {

    @JvmField
    val request: MatchRequest = RequestManager.retrofit.b(MatchRequest::class.java)

    /**
     * 获取比赛信息
     */
    fun getMatchInfo(callback: f_2<ResponseBody>) {
        // Only match info has a visitor endpoint. Joining, coin collection, records and step
        // reports always use the user endpoints.
        if (UserInfoManager.isLogin()) {
            request.getMatchInfo().a(callback)
        } else {
            request.getVisitorMatchInfo().a(callback)
        }
    }

    /**
     * 加入(退出）挑战赛
     */
    fun joinMatch(type: Int, callback: f_2<ResponseBody>) {
        request.joinMatch(type).a(callback)
    }

    /**
     * 领取挑战赛赢取的金币
     */
    fun fetchChallengeCoins(callback: f_2<ResponseBody>) {
        request.fetchChallengeCoins().a(callback)
    }

    /**
     * 获取比赛记录
     */
    fun getMatchRecordList(callback: f_2<ResponseBody>) {
        request.getMatchRecordList().a(callback)
    }

    /**
     * 上报步数
     */
    fun reportSteps(@Field("steps") steps: Int, callback: f_2<ResponseBody>) {
        request.reportSteps(steps).a(callback)
    }

}
