/*
 * Handles the server's reply to a check-in request. On success it adds the check-in coins to the
 * local balance, asks the fragment to reload check-in info and shows a CheckInAlert. The alert's
 * double-coin button plays a rewarded video, then claims the check-in reward for the same day with
 * the true flag and reloads check-in info again.
 */
package com.common.walker.modules.home

import android.widget.Toast
import com.common.walker.Constants
import com.common.walker.UserInfoManager
import com.common.walker.modules.earn.CheckInAlert
import com.common.walker.modules.earn.CheckInfo
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.earn.TaskType
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager

class CheckCallback(private val fragment: HomeFragment, private val checkInfo: CheckInfo) :
    BaseCallback() {
    override fun onResponseSucceed(resultData: ResultData) {
        // A refused check-in only shows the server's message.
        if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) {
            Toast.makeText(fragment.activity, resultData.msg, Toast.LENGTH_LONG).show()
            return
        }
        // The local balance goes up by the reward at once; no server balance is read here.
        UserInfoManager.coins += checkInfo.coins
        fragment.requestCheckInfo()
        // The prefix increment stores the new count in the fragment and passes that same value, so
        // 2 checked days becomes 3 and the alert gets 3.
        CheckInAlert(
            fragment.activity,
            checkInfo,
            ++fragment.checkedDays,
            checkInfo.doubleCoinsEnable
        ).apply {
            ownerActivity = fragment.activity
            setDoubleCoinButtonClickedListener {
                fragment.activity.loadRewardVideoAd({
                    fragment.activity.getCoins(
                        TaskType.CHECK_IN,
                        TaskId.CHECK_IN,
                        true,
                        null,
                        checkInfo.day,
                        null,
                        null
                    ) {
                        fragment.requestCheckInfo()
                    }
                }, TaskId.CHECK_IN)
            }
            // The close listener is set only when the interstitial placement is enabled; otherwise
            // closing the alert shows no ad.
            if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitialCheckIn)) {
                setCloseButtonClickedListener {
                    fragment.activity.showInterstitialAd(Constants.adPlacementInterstitialCheckIn)
                }
            }
            show()
        }
    }
}
