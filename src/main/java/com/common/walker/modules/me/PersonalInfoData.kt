/*
 * Holds one personal-info row's text, its image marker and which bottom separators show.
 */
package com.common.walker.modules.me

data class PersonalInfoData(
        val title: String,
        val desc: String?,
        val showBottomLine: Boolean,
        val showBottomDivide: Boolean,
        var image: String? = null
)
