package com.common.walker.common

object DateUtils {

    /** Whether the time (ms) falls on today's date, in the phone's time zone. */
    fun isToday(timeMillis: Long): Boolean = android.text.format.DateUtils.isToday(timeMillis)
}
