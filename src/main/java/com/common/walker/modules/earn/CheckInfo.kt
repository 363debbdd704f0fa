package com.common.walker.modules.earn

enum class CheckStatus {
    NOT_CHECKED,
    CHECKED
}

/**
 * One day of the check-in strip: day is the 1-based sign_day, and doubleCoinsEnable lets a checked
 * day's coins be doubled once more.
 */
data class CheckInfo(
    val day: Int,
    val isCheck: CheckStatus,
    val coins: Int,
    val taskId: Int,
    val taskType: Int,
    val doubleCoinsEnable: Boolean
)
