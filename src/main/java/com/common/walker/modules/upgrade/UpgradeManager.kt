package com.common.walker.modules.upgrade

import android.content.Intent
import android.net.Uri
import com.common.walker.common.view.SimpleAlert
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.UserRequestHelper
import com.prinotec.cnframework.HBActivity
import org.json.JSONObject

/**
 * Asks the server whether a newer version than this one (sent with every request as "version")
 * is out, and offers it: confirming opens its download address.
 */
object UpgradeManager {

    fun checkUpgrade(activity: HBActivity) {
        UserRequestHelper.getNewVersionInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) return
                val data = resultData.data as JSONObject
                if (data.optInt("upgrade") != 1) return
                val url = data.optString("url")
                activity.showDialog(SimpleAlert(activity, "发现新版本 ${data.optString("version")}\n${data.optString("desc")}", "立即更新", "以后再说").apply {
                    setConfirmListener {
                        if (url.isNotBlank()) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                })
            }
        })
    }
}
