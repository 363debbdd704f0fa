package com.common.walker.modules.me

import android.view.View

import com.common.walker.common.view.SimpleAlert

/**
 * The toolbar menu of the personal info screen: asks before the account is unregistered.
 */
class MenuClickListener(private val activity: PersonalInfoActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val alert = SimpleAlert(activity, "注销后账号数据将被清除，确定注销账号吗？", "注销", "取消")
        alert.setConfirmListener(MenuUnregisterAction(activity))
        activity.showDialog(alert)
    }
}
