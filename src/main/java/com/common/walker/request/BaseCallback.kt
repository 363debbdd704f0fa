package com.common.walker.request

import android.util.Log

import h.d
import h.f_2
import h.t

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns each reply into ResultData. Any failure ends in onResponseFailed, including a throw from
 * onResponseSucceed.
 */
abstract class BaseCallback : f_2<ResponseBody> {

    @Throws(JSONException::class)
    abstract fun onResponseSucceed(resultData: ResultData)

    open fun onResponseFailed() {
    }

    final override fun onResponse(call: d<ResponseBody>, response: t<ResponseBody>) {
        val resultString = response.a()?.string()
        // A failed status, a missing body or an empty body all count as failure.
        if (!response.d() || resultString == null || resultString.isEmpty()) {
            onResponseFailed()
            return
        }
        try {
            val respondData = JSONObject(resultString)
            val code = respondData.optInt("code", -1)
            val msg = respondData.optString("msg", "出错了（＞﹏＜）")
            // A missing code reads as -1. Non-zero codes still reach onResponseSucceed with an
            // empty JSONObject.
            if (code != 0) {
                onResponseSucceed(ResultData(code, msg, JSONObject()))
            } else {
                val data = respondData.optString("data")
                val decryptString = EncryptUtil.decrypt(data)
                Log.d("HttpLogging", "${call.request().url()} decryptString:$decryptString")
                // Any "{" selects JSONObject. Only text without one, such as "[1,2]", is read as
                // JSONArray.
                val resultData = if (decryptString.contains("{")) {
                    ResultData(code, msg, JSONObject(decryptString))
                } else {
                    ResultData(code, msg, JSONArray(decryptString))
                }
                onResponseSucceed(resultData)
            }
        } catch (e: Exception) {
            onResponseFailed()
        }
    }

    final override fun onFailure(call: d<ResponseBody>, throwable: Throwable) {
        onResponseFailed()
    }
}
