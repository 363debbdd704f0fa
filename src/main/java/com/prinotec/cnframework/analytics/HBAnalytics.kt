package com.prinotec.cnframework.analytics

import android.content.Context
import android.util.Log

/**
 * The analytics service cannot be reached from here, so every event goes to the log.
 */
object HBAnalytics {
    const val TAG = "HBAnalytics"

    private var channel = ""

    fun init(appKey: String, channel: String, debug: Boolean) {
        this.channel = channel
        Log.d(TAG, "init appKey=$appKey channel=$channel debug=$debug")
    }

    fun logEvent(context: Context, category: String, action: String) {
        Log.d(TAG, "${context.packageName}/$channel $category: $action")
    }

    fun logEvent(context: Context, category: String, action: String, label: String) {
        Log.d(TAG, "${context.packageName}/$channel $category: $action ($label)")
    }
}
