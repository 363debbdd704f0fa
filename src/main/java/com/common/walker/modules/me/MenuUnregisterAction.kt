package com.common.walker.modules.me

import android.annotation.SuppressLint
import android.widget.Toast
import com.common.walker.WalkerApplication
import com.common.walker.request.BaseCallback
import com.common.walker.request.ResultData

/**
 * Menu action that requests account removal and then logs out.
 */
class MenuUnregisterAction(private val activity: PersonalInfoActivity): () -> Unit {

    override fun invoke() {
        activity.request.unregister().enqueue(object: BaseCallback() {
            @SuppressLint("SetTextI18n")
            override fun onResponseSucceed(resultData: ResultData) {
                Toast.makeText(this@MenuUnregisterAction.activity, "注销成功", Toast.LENGTH_LONG).show()
            }
        })
        // Runs right after the request is queued, without waiting for its result; the toast
        // appears only if the call succeeds.
        WalkerApplication.instance.logout()
    }
}
