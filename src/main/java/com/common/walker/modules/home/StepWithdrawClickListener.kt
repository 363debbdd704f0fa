package com.common.walker.modules.home

import android.view.View
import com.common.walker.Constants
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager

/**
 * The step card's claim button: the step-withdraw interstitial first, when that placement is on,
 * and the claim once it closes or fails; otherwise the claim at once.
 */
class StepWithdrawClickListener(val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitialStepWithdraw)) {
            fragment.activity.showInterstitialAd(Constants.adPlacementInterstitialStepWithdraw,
                RefreshStepCoinsAction(this), RefreshStepCoinsAction(this))
        } else {
            fragment.getStepCoins()
        }
    }
}
