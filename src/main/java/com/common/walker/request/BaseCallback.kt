/*
 * Turns a Retrofit ResponseBody into a ResultData for subclasses. An HTTP failure, a network
 * failure, an empty body, bad JSON or any exception during decryption all end in onResponseFailed.
 * A reply whose code is not REQUEST_SUCCESS_CODE still reaches onResponseSucceed, carrying that
 * code, the msg and an empty JSONObject, so subclasses must check the code.
 */
package com.common.walker.request

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseCallback : Callback<ResponseBody> {

    @Throws(JSONException::class)
    abstract fun onResponseSucceed(resultData: ResultData)

    open fun onResponseFailed() {
    }

    final override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The body stream can be read only once, so everything below works from resultString.
        val resultString = response.body()?.string()
        if (!response.isSuccessful || resultString == null || resultString.isEmpty()) {
            onResponseFailed()
            return
        }
        try {
            val respondData = JSONObject(resultString)
            // A missing code defaults to -1.
            val code = respondData.optInt("code", -1)
            val msg = respondData.optString("msg", "出错了（＞﹏＜）")
            if (code != RequestManager.REQUEST_SUCCESS_CODE) {
                onResponseSucceed(ResultData(code, msg, JSONObject()))
            } else {
                val data = respondData.optString("data")
                val decryptString = EncryptUtil.decrypt(data)
                Log.d("HttpLogging", "${call.request().url} decryptString:$decryptString")
                // Text that starts with "[" is read as a JSONArray, any other as a JSONObject.
                val resultData = if (!decryptString.trimStart().startsWith("[")) {
                    ResultData(code, msg, JSONObject(decryptString))
                } else {
                    ResultData(code, msg, JSONArray(decryptString))
                }
                onResponseSucceed(resultData)
            }
        } catch (e: Exception) {
            // Exceptions thrown inside a subclass's onResponseSucceed also land here, so a
            // JSONException there is reported as a failure.
            onResponseFailed()
        }
    }

    final override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        onResponseFailed()
    }
}
