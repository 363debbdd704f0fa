/*
 * One history row, held as display strings that are already formatted.
 */
package com.common.walker.modules.withdraw

data class WithdrawRecordData(
    val title: String,
    val date: String,
    val money: String,
    val operation: String)
