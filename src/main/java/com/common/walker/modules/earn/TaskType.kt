/*
 * Names the numeric task type codes. getTaskType finds a constant by value and returns UNKNOWN
 * (-1) for any code without a match.
 */
package com.common.walker.modules.earn

enum class TaskType(val value: Int) {
    /**
     * 终生任务
     */
    LIFE_CYCLE(1),
    /**
     * 每日任务
     */
    EVERY_DAY(2),
    /**
     * 随机金币
     */
    RANDOM_COINS(3),
    /**
     * 阶梯提现任务
     */
    STEP_WITHDRAW_COINS(4),
    /**
     * 签到
     */
    CHECK_IN(5),
    INVITE_FRIENDS(6),
    /**
     * 新人福利红包
     */
    NEWER_RED_PAPER(7),
    BREAKTHROUGH(11),
    TRY_PLAY(14),
    UNKNOWN(-1)
}
