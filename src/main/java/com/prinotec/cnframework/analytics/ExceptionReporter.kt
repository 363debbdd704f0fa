@file:JvmName("ExceptionReporter")

package com.prinotec.cnframework.analytics

import android.util.Log

fun reportException(e: Throwable) {
    Log.e(HBAnalytics.TAG, "exception reported", e)
}

@JvmName("reportThrowable")
fun Throwable.reportException() = reportException(this)
