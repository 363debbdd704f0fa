/*
 * Wraps UserRequest so callers pass only a Retrofit Callback, and for each paired endpoint checks
 * UserInfoManager.isLogin() at call time to pick the signed-in or visitor path. Every call is
 * queued with enqueue, so it returns at once and the callback fires when the response or failure
 * arrives. The proxy is built once, when the object is first touched, from the shared
 * RequestManager.retrofit.
 */
package com.common.walker.request

import com.common.walker.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

object UserRequestHelper {
    /**
     * Created lazily with the object, so RequestManager.retrofit must be usable before any helper
     * method runs.
     */
    private val request = RequestManager.retrofit.create(UserRequest::class.java)

    /**
     * Uses the double-coins ads config endpoints; login state is read on each call, so a user who
     * signs in between calls is switched over.
     */
    fun getDisturbInterstitialAdsConfig(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getDoubleCoinsModeAdsConfig().enqueue(callback)
        } else {
            request.getVisitorDoubleCoinsModeAdsConfig().enqueue(callback)
        }
    }

    /**
     * Upgrade info, the remove-ads fee and the remove-ads payment have no visitor variant and are
     * sent the same way whatever the login state.
     */
    fun getNewVersionInfo(callback: Callback<ResponseBody>) {
        request.getNewVersionInfo().enqueue(callback)
    }

    fun getRemoveAdsFee(callback: Callback<ResponseBody>) {
        request.getRemoveAdsFee().enqueue(callback)
    }

    fun getUserInfo(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getUserInfo().enqueue(callback)
        } else {
            request.getVisitorUserInfo().enqueue(callback)
        }
    }

    fun getWeixinAppId(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getWeixinAppId().enqueue(callback)
        } else {
            request.getVisitorWeixinAppId().enqueue(callback)
        }
    }

    fun removeAds(callback: Callback<ResponseBody>) {
        request.removeAds().enqueue(callback)
    }

    /**
     * Arguments pass through unchanged in the same order to whichever of the two save endpoints
     * matches the login state.
     */
    fun saveUserHealthInfo(sex: Int, sportLevel: Int, weight: String, getUptime: String, sleepTime: String, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.saveUserHealthInfo(sex, sportLevel, weight, getUptime, sleepTime).enqueue(callback)
        } else {
            request.visitorSaveUserHealthInfo(sex, sportLevel, weight, getUptime, sleepTime).enqueue(callback)
        }
    }

    fun switchDoubleCoinsMode(isOpenAds: Int, callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.switchDoubleCoinsMode(isOpenAds).enqueue(callback)
        } else {
            request.visitorSwitchDoubleCoinsMode(isOpenAds).enqueue(callback)
        }
    }
}
