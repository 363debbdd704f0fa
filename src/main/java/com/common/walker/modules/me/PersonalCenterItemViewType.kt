package com.common.walker.modules.me

/**
 * View types of PersonalCenterAdapter: a data row, or the trailing logout button.
 */
enum class PersonalCenterItemViewType {
    CUSTOM, BUTTON
}
