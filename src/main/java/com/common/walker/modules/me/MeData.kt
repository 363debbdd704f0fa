/*
 * Describes one row of the Me list; only checked can change after creation.
 */
package com.common.walker.modules.me

data class MeData(
    val type: MeDataType, val imageResource: Int, val title: String, val desc: String? = null, val showSwitchCheck: Boolean = false, var checked: Boolean = false, val showDivider: Boolean = true
)
