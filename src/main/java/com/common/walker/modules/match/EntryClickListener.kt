package com.common.walker.modules.match

import android.view.View
import android.widget.Toast

import com.common.walker.Constants
import com.common.walker.UserInfoManager
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.earn.TaskId
import com.common.walker.request.MatchRequestHelper
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager

/**
 * The entry button of MatchActivity. It needs a logged-in user, then acts on the match status:
 * join (after a reward video when its placement is enabled), claim the coins, or say where the
 * match stands.
 */
class EntryClickListener(private val activity: MatchActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!UserInfoManager.isLogin()) {
            val alert = SimpleAlert(activity, "参加挑战赛需要登录哦", "去登录", "取消")
            alert.setConfirmListener(LoginAction(activity))
            activity.showDialog(alert)
            return
        }
        val withVideo = HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)
        when (activity.status) {
            MatchActivity.STATUS_UNJOIN, MatchActivity.STATUS_UNCOMPLETED -> {
                if (withVideo) {
                    activity.loadRewardVideoAd(JoinMatchAction(activity), TaskId.MATCH)
                } else {
                    MatchRequestHelper.joinMatch(activity.selectedType, EnterSuccessCallback(activity))
                }
            }
            MatchActivity.STATUS_JOIN -> toast("报名成功，记得明天来参赛哦~")
            MatchActivity.STATUS_MATCHING -> toast("挑战进行中，加油哦~")
            MatchActivity.STATUS_REPORTED -> toast("挑战已达标，记得明天来领取金币哦~")
            MatchActivity.STATUS_WAITING_FETCH -> MatchRequestHelper.fetchChallengeCoins(GetCoinsCallback(activity))
            MatchActivity.STATUS_COMPLETED -> {
                if (withVideo) {
                    activity.loadRewardVideoAd(RetryJoinMatchAction(activity), TaskId.MATCH)
                } else {
                    MatchRequestHelper.joinMatch(activity.selectedType, RetryEnterSuccessCallback(activity))
                }
            }
        }
    }

    private fun toast(text: String) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
    }
}
