/*
 * Handles a tap on a check-in entry. Only the entry for the fragment's current check-in day
 * reacts: an unchecked entry is checked in, and a checked entry offers a reward video for double
 * coins when both the entry and the ad placement allow it.
 */
package com.common.walker.modules.home

import android.view.View
import com.common.walker.Constants
import com.common.walker.common.OnItemClickListener
import com.common.walker.modules.earn.CheckInfo
import com.common.walker.modules.earn.CheckStatus
import com.common.walker.modules.earn.TaskId
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics

class CheckInItemClick(val setup: CheckInSetup) : OnItemClickListener {
    override fun onClick(view: View, position: Int) {
        val info: CheckInfo = setup.fragment.checkList[position]
        // Taps on any other day's entry do nothing.
        if (info.day != setup.fragment.currentCheckDay) {
            return
        }
        if (info.isCheck == CheckStatus.NOT_CHECKED) {
            setup.fragment.check(info)

        } else if (info.doubleCoinsEnable && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            // CheckInClickAction receives this handler and the tapped entry as the verify
            // listener, and the video is requested under the check-in task id.
            setup.fragment.activity.loadRewardVideoAd(verifyListener =  CheckInClickAction(this, info), taskId = TaskId.CHECK_IN)
            HBAnalytics.logEvent(setup.fragment.activity, "check_in", "list", "double_button_clicked")
        }
    }

}
