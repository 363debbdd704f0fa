package com.common.walker.modules.match

import android.view.View

import com.common.walker.UserInfoManager
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.view.SimpleAlert

/**
 * The record button of MatchActivity: the records need a logged-in user, otherwise an alert offers
 * the login screen.
 */
class RecordClickListener(private val activity: MatchActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (UserInfoManager.isLogin()) {
            activity.startActivity(SingleTopIntent(activity, MatchRecordActivity::class.java))
        } else {
            val alert = SimpleAlert(activity, "查看参赛记录需要登录哦", "去登录", "取消")
            alert.setConfirmListener(LoginAction(activity))
            activity.showDialog(alert)
        }
    }
}
