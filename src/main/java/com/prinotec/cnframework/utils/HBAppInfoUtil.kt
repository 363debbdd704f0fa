package com.prinotec.cnframework.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object HBAppInfoUtil {

    /**
     * The name of the process this code runs in, such as "com.common.walker:work"; the package
     * name when the system does not list it.
     */
    fun getProcessName(context: Context): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
            ?: context.packageName
    }
}
