/*
 * Adds the given coins to today's random-coins total in GetCoinsLimitHelper.
 */
package com.common.walker.modules.home

object RandomCoinsLimitAction : (Int) -> Unit {
    override fun invoke(coins: Int) {
        GetCoinsLimitHelper.addTodayGetRandomCoins(coins)
    }
}
