/*
 * Action that plays a rewarded video for the step-coins task, then claims step coins with the
 * false flag.
 */
package com.common.walker.modules.home

import com.common.walker.modules.earn.TaskId

class StepCoinsAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity.loadRewardVideoAd({
            fragment.getStepCoins(false)
        }, TaskId.STEP_WITHDRAW_COINS)
    }
}
