/*
 * Picks the logged-in or visitor lucky-draw endpoint from UserInfoManager.isLogin at call time and
 * enqueues it, so callbacks arrive asynchronously.
 */
package com.common.walker.request

import com.common.walker.UserInfoManager

import retrofit2.Callback

import okhttp3.ResponseBody

object LuckDrawRequestHelper {
    @JvmField
    val request: LuckDrawRequest = RequestManager.retrofit.create(LuckDrawRequest::class.java)

    fun getLuckDrawInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getLuckDrawInfo().enqueue(callback)
        } else {
            request.getVisitorLuckDrawInfo().enqueue(callback)
        }
    }

    fun getLuckDrawReward(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getLuckDrawReward().enqueue(callback)
        } else {
            request.getVisitorLuckDrawReward().enqueue(callback)
        }
    }

    /**
     * The winner feed and the video reward use one endpoint whatever the login state.
     */
    fun getLuckDrawWinnerInfo(callback: Callback<ResponseBody>) {
        request.getLuckDrawWinnerInfo().enqueue(callback)
    }

    fun luckDrawWatchVideo(callback: Callback<ResponseBody>) {
        request.luckDrawWatchVideo().enqueue(callback)
    }

}
