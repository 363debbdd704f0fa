/*
 * Handles a server reply for MatchActivity. On the success code it stores the returned coin total,
 * shows GetCoinsSuccessAlert with the added coins and refetches the match state. Other codes show
 * the server message as a toast.
 */
package com.common.walker.modules.match

import android.widget.Toast

import com.common.walker.UserInfoManager
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager

import org.json.JSONObject

class GetCoinsCallback(private val activity: MatchActivity) : BaseCallback() {

    override fun onResponseSucceed(resultData: ResultData) {
        if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
            val data = resultData.data as JSONObject
            UserInfoManager.coins = data.optInt("coins", 0)
            val alert = GetCoinsSuccessAlert(activity, data.optInt("incr_coins"), false)
            val userInfo = UserInfoManager.userInfo
            // The alert's close button loads the close_interstitial ad only when user info is
            // loaded, the user's double-coins mode equals HomeFragment.DOUBLE_COINS_ENABLE and
            // that placement is enabled. Otherwise no close listener is set.
            if (userInfo != null && userInfo.doubleCoinsModeEnable == HomeFragment.DOUBLE_COINS_ENABLE &&
                    HBInterstitialAdManager.isAdPlacementEnable("close_interstitial")) {
                alert.setCloseButtonClickedListener {
                    activity.showInterstitialAd("close_interstitial")
                }
            }
            alert.setOwnerActivity(activity)
            activity.showDialog(alert)
            activity.requestMatchInfo()
        } else {
            Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
        }
    }

}
