/*
 * Action that plays a rewarded video for the random-coins task; its callback resets the
 * random-coins limit first and then claims the bubble's coins with the false flag.
 */
package com.common.walker.modules.home

import android.view.View
import com.common.walker.modules.earn.TaskId

class RandomCoinsAdAction(
    private val fragment: HomeFragment,
    private val randomCoinsBubble: View,
    private val randomCoins: HomeFragment.RandomCoins
) : () -> Unit {
    override fun invoke() {
        fragment.activity.loadRewardVideoAd({
            GetCoinsLimitHelper.resetLimitToGetRandomCoins()
            fragment.getRandomCoins(randomCoinsBubble, randomCoins, false)
        }, TaskId.RANDOM_COINS)
    }
}
