/*
 * Handles a server reply for MatchActivity. On the success code it stores the returned coin total,
 * shows MatchEnterSuccessAlert with the page's stage and the added coins, and refetches the match
 * state. Any other code shows the server message as a toast.
 */
package com.common.walker.modules.match

import android.widget.Toast

import com.common.walker.UserInfoManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData

import org.json.JSONObject

class EnterSuccessCallback(private val activity: MatchActivity) : BaseCallback() {

    override fun onResponseSucceed(resultData: ResultData) {
        if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
            val data = resultData.data as JSONObject
            UserInfoManager.coins = data.optInt("coins", 0)
            val dialog = MatchEnterSuccessAlert(activity.stage, data.optInt("incr_coins"), activity)
            activity.showDialog(dialog)
            activity.requestMatchInfo()
        } else {
            Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
        }
    }
}
