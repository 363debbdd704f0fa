package com.common.walker.common

import android.content.Context
import android.content.Intent

/**
 * An explicit intent that brings an activity already in the task forward (closing the screens
 * above it) instead of starting a second copy.
 */
class SingleTopIntent(context: Context, cls: Class<*>) : Intent(context, cls) {
    init {
        addFlags(FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_CLEAR_TOP)
    }
}
