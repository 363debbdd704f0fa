package com.common.walker.common

import android.util.Log

/**
 * Debug-level log lines.
 */
object DebugLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
