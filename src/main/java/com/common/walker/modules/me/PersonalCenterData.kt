/*
 * Holds one personal-center row: texts, separator flags, optional image.
 */
package com.common.walker.modules.me

data class PersonalCenterData(
    val title: String,
    val desc: String,
    val showBottomLine: Boolean,
    val showBottomDivision: Boolean,
    var image: String? = null
)
