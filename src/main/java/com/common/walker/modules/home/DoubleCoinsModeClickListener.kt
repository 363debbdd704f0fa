/*
 * A click shows a DoubleCoinsModeAlert through the activity's showDialog. The alert's lambda asks
 * the server to switch double-coins mode with the value 1. Only a success code makes the activity
 * update its interstitial-ad config and reload user info; other codes change nothing.
 */
package com.common.walker.modules.home

import android.view.View
import com.common.walker.UserInfoManager
import com.common.walker.modules.home.alert.DoubleCoinsModeAlert
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.UserRequestHelper

class DoubleCoinsModeClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        DoubleCoinsModeAlert(fragment.activity, false, {
            UserRequestHelper.switchDoubleCoinsMode(1, object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                        fragment.activity.updateDisturbInterstitialAdsConfig()
                        UserInfoManager.updateUserInfo()
                    }
                }
            })
        }).apply {
            fragment.activity.showDialog(this)
        }
    }
}
