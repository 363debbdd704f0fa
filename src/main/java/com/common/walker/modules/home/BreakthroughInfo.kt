/*
 * One level's data for the check-in row; only status can change.
 */
package com.common.walker.modules.home

import androidx.annotation.Keep

@Keep
data class BreakthroughInfo(
    val checkPoint: Int,
    var status: Int,
    val coins: Int,
    val taskId: Int,
    val taskType: Int,
    val adType: Int,
    val vendorType: Int,
)
