package com.common.walker.modules.me

/**
 * What a row of the "me" list does when tapped.
 */
enum class MeDataType {
    DOUBLE_COINS_MODE, CUSTOMER_SERVICE, FEED_BACK, WITHDRAW
}
