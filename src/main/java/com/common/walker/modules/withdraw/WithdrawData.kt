/*
 * One withdrawal option; enable and isSelected may change after creation.
 */
package com.common.walker.modules.withdraw

data class WithdrawData(
        val money: String,
        val coins: String,
        val newerOnly: Boolean,
        var enable: Boolean,
        var isSelected:Boolean)
