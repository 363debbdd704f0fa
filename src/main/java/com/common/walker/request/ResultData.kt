/*
 * Carries a reply's integer code, message text and untyped payload together.
 */
package com.common.walker.request

data class ResultData(
    val code: Int,
    val msg: String,
    val data: Any
)
