/*
 * Handles taps on the check-in row of EarnFragment. It reads the tapped entry from the fragment's
 * checkList and acts only when that entry's day equals currentCheckDay.
 */
package com.common.walker.modules.earn

import android.view.View

import com.common.walker.Constants
import com.common.walker.common.OnItemClickListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics

class CheckInItemClickListener(private val fragment: EarnFragment) : OnItemClickListener {

    override fun onClick(view: View, position: Int) {
        val info = fragment.checkList[position]
        // Cells for any other day ignore taps.
        if (info.day != fragment.currentCheckDay) return
        if (info.isCheck == CheckStatus.NOT_CHECKED) {
            fragment.check(info)
        } else { // 已签到
            // A checked day offers doubling only when the entry allows it and the reward video
            // placement is enabled. The video's completion claims the doubled coins for that day,
            // then reloads the check list.
            if (info.doubleCoinsEnable && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                fragment.mainActivity.loadRewardVideoAd({
                    fragment.mainActivity.getCoins(TaskType.CHECK_IN, TaskId.CHECK_IN, isDoubleCoinsRequest = true, day = info.day) {
                        fragment.requestCheckInfo()
                    }
                }, TaskId.CHECK_IN)
                HBAnalytics.logEvent(fragment.mainActivity, "check_in", "list", "double_button_clicked")
            }
        }
    }
}
