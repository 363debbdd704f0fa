package com.common.walker.common

import android.content.pm.ApplicationInfo
import com.prinotec.cnframework.HBApplication

object CommonUtils {
    /** Length of one step, in kilometres. */
    private const val KILOMETRES_PER_STEP = 0.0007

    /** Energy one step takes, in kilocalories. */
    private const val KCAL_PER_STEP = 0.04

    /** Walking pace: two steps a second. */
    private const val STEPS_PER_SECOND = 2

    /** True in a debuggable build, as BuildConfig.DEBUG would be. */
    val DEBUG: Boolean by lazy { HBApplication.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }

    data class StepTime(val hour: Int, val min: Int, val second: Int)

    fun getDistanceByStep(steps: Int): Double = steps * KILOMETRES_PER_STEP

    fun getCalorieByStep(steps: Int): Double = steps * KCAL_PER_STEP

    /** A count for display, with thousands separators, such as "12,345". */
    fun formatString(value: Int): String = String.format("%,d", value)

    /** How long walking the steps takes. */
    fun getTimeByStep(steps: Int): StepTime {
        val seconds = steps / STEPS_PER_SECOND
        return StepTime(seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
