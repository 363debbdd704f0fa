/*
 * Keeps today's total of random coins in MMKV and caps it at getRandomCoinsCountLimit, 2000; the
 * total is cleared once the last grant time is not today.
 */
package com.common.walker.modules.home

import android.text.format.DateUtils

import com.prinotec.cnframework.mmkv.HBMMKV

object GetCoinsLimitHelper {
    const val MMKV_TODAY_GOT_RANDOM_COINS = "MMKV_TODAY_GOT_RANDOM_COINS"
    const val MMKV_LAST_GOT_RANDOM_COINS_TIME = "MMKV_LAST_GOT_RANDOM_COINS_TIME"


    fun addTodayGetRandomCoins(coins: Int) {
        val currentCoins = HBMMKV.getInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        HBMMKV.putInt(MMKV_TODAY_GOT_RANDOM_COINS, currentCoins + coins)
        HBMMKV.putLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, System.currentTimeMillis())
    }

    fun getOnceStepsWithdrawLimit(): Int {
        return 3000
    }

    fun isLimitToGetRandomCoins(coins: Int): Boolean {
        // The day rollover happens only here, so on a new day call this before
        // addTodayGetRandomCoins, or the new coins add to yesterday's total.
        if (!DateUtils.isToday(HBMMKV.getLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, 0))) {
            resetLimitToGetRandomCoins()
        }
        // The comparison is strictly greater-than: with 1900 stored, 100 more is allowed (2000)
        // but 101 is limited.
        return coins + HBMMKV.getInt(MMKV_TODAY_GOT_RANDOM_COINS, 0) > getRandomCoinsCountLimit()
    }

    fun resetLimitToGetRandomCoins() {
        HBMMKV.putInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        HBMMKV.putLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, 0)
    }

    fun getRandomCoinsCountLimit(): Int {
        return 2000
    }
}
