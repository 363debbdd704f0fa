package com.common.walker.common

import android.content.pm.ApplicationInfo
import com.prinotec.cnframework.HBApplication

object CommonUtils {
    /** Length of one step, in kilometres. */
    private const val KILOMETRES_PER_STEP = 0.0007

    /** Walking pace: two steps a second. */
    private const val STEPS_PER_SECOND = 2

    /** True in a debuggable build, as BuildConfig.DEBUG would be. */
    val DEBUG: Boolean by lazy { HBApplication.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }

    data class StepTime(val hour: Int, val min: Int, val second: Int)

    fun getDistanceByStep(steps: Int): Double = steps * KILOMETRES_PER_STEP

    /** How long walking the steps takes. */
    fun getTimeByStep(steps: Int): StepTime {
        val seconds = steps / STEPS_PER_SECOND
        return StepTime(seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
