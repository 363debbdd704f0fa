package com.common.walker.modules.me

/**
 * View types of PersonalInfoAdapter: a data row, or the trailing logout row.
 */
enum class PersonalInfoItemViewType {
    CUSTOM, DELETE
}
