/*
 * Request callback that only logs the result's message under the HomeFragment tag, whatever the
 * code.
 */
package com.common.walker.modules.home

import android.util.Log
import com.common.walker.request.BaseCallback
import com.common.walker.request.ResultData

class ResumeCallback : BaseCallback() {
    override fun onResponseSucceed(resultData: ResultData) {
        Log.d("HomeFragment","resultData.code:${resultData.msg}")
    }
}
