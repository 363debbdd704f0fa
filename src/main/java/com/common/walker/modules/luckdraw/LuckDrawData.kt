package com.common.walker.modules.luckdraw

import androidx.annotation.Keep

/**
 * 幸运抽奖的数据
 *
 * @property position 位置
 * @property coins 金币
 * @property fragment 碎片
 * @property taskId 任务id
 * @property taskType 任务类型
 * @property type 幸运抽奖的数据类型
 */
@Keep
data class LuckDrawData(
        val position: Int,
        val coins: Int,
        val fragment: String,
        val taskId: Int,
        val taskType: Int,
        val type: Int
)
