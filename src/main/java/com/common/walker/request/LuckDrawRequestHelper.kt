package com.common.walker.request

import com.common.walker.UserInfoManager

import h.f_2

import okhttp3.ResponseBody

object LuckDrawRequestHelper {
    @JvmField
    val request: LuckDrawRequest = RequestManager.retrofit.b(LuckDrawRequest::class.java)

    /**
     * Login state is read on every call, so logging in or out switches endpoints at once.
     */
    fun getLuckDrawInfo(callback: f_2<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getLuckDrawInfo().a(callback)
        } else {
            request.getVisitorLuckDrawInfo().a(callback)
        }
    }

    fun getLuckDrawReward(callback: f_2<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getLuckDrawReward().a(callback)
        } else {
            request.getVisitorLuckDrawReward().a(callback)
        }
    }

    /**
     * Winner info and the watch-video chance use one endpoint for everyone.
     */
    fun getLuckDrawWinnerInfo(callback: f_2<ResponseBody>) {
        request.getLuckDrawWinnerInfo().a(callback)
    }

    fun luckDrawWatchVideo(callback: f_2<ResponseBody>) {
        request.luckDrawWatchVideo().a(callback)
    }

}
