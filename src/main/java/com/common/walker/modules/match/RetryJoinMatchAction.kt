/*
 * Invoked as a plain function, it sends another join request for MatchActivity's currently
 * selected type. On the success code it stores the coin total, shows MatchEnterSuccessAlert with
 * the page's stage and refetches the match state; otherwise it toasts the server message.
 */
package com.common.walker.modules.match

import android.widget.Toast

import com.common.walker.UserInfoManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.MatchRequestHelper
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData

import org.json.JSONObject

class RetryJoinMatchAction(private val activity: MatchActivity) : () -> Unit {
    override fun invoke() {
        // selectedType is read when the action is invoked, not when it is built, so the latest tab
        // choice is the one sent.
        MatchRequestHelper.joinMatch(activity.selectedType, object : BaseCallback() {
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
        })
    }
}
