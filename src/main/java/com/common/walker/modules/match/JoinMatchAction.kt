/*
 * A no-argument function object that sends a join request for the match type currently selected on
 * MatchActivity when invoked. On success it updates the coin total, shows MatchEnterSuccessAlert
 * and refetches the match state; on failure it toasts the server message.
 */
package com.common.walker.modules.match

import android.widget.Toast

import com.common.walker.UserInfoManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.MatchRequestHelper
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData

import org.json.JSONObject

class JoinMatchAction(private val activity: MatchActivity) : () -> Unit {

    override fun invoke() {
        // selectedType is read at invoke time, so a tab change made after construction still
        // applies.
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
