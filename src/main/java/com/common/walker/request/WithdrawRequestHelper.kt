/*
 * Chooses between the signed-in and visitor withdrawal-option endpoints by the current login state
 * and queues the call asynchronously.
 */
package com.common.walker.request

import com.common.walker.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

object WithdrawRequestHelper {
    private val request = RequestManager.retrofit.create(WithdrawRequest::class.java)

    fun getWithdrawList(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getWithdrawList().enqueue(callback)
        } else {
            request.getVisitorWithdrawList().enqueue(callback)
        }
    }
}
