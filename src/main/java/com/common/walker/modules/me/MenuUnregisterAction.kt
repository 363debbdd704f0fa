/*
 * Sends an unregister request through the activity's request object and, once the answer arrives,
 * shows a toast with either a success text or the server's message, logging the user out only when
 * the result code equals RequestManager.REQUEST_SUCCESS_CODE.
 */
package com.common.walker.modules.me

import android.annotation.SuppressLint
import android.widget.Toast
import com.common.walker.WalkerApplication
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData

class MenuUnregisterAction(private val activity: PersonalInfoActivity): () -> Unit {

    override fun invoke() {
        // The call is enqueued, so this returns at once and the toast and logout happen later in
        // the callback.
        activity.request.unregister().enqueue(object: BaseCallback() {
            @SuppressLint("SetTextI18n")
            override fun onResponseSucceed(resultData: ResultData) {
                Toast.makeText(this@MenuUnregisterAction.activity,
                    if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) "注销成功" else resultData.msg, Toast.LENGTH_LONG).show()
                // Only after the answer, as the request reads the token when it is sent.
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) WalkerApplication.instance.logout()
            }
        })
    }
}
