/*
 * Asks for phone-state, storage and location permissions on Android 6.0 and later, but only when
 * at least one is missing and the throttle kept under the two HBMMKV keys allows it.
 * tryToRequestPermission returns true only when it actually issued a request, so the caller can
 * then expect a result for PERMISSION_REQUEST_CODE.
 */
package com.common.walker.modules.permission

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.PermissionChecker
import com.prinotec.cnframework.mmkv.HBMMKV

object PermissionManager {

    const val MMKV_LAST_REQUEST_PERMISSION_TIME = "MMKV_LAST_REQUEST_PERMISSION_TIME"
    const val MMKV_REQUEST_PERMISSION_COUNT = "MMKV_REQUEST_PERMISSION_COUNT"

    /**
     * 权限申请 code
     */
    const val PERMISSION_REQUEST_CODE = 1000

    @TargetApi(Build.VERSION_CODES.M)
    fun tryToRequestPermission(activity: Activity): Boolean {
        // Below API 23 permissions are granted at install time, so there is nothing to request at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // When all five permissions are already granted, no dialog is shown and the throttle
        // counters stay untouched.
        if (PermissionChecker.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        // Missing keys read as 0, so the first call passes the time check.
        val lastTime = HBMMKV.getLong(MMKV_LAST_REQUEST_PERMISSION_TIME, 0)
        val currentCount = HBMMKV.getInt(MMKV_REQUEST_PERMISSION_COUNT, 0)
        // A request needs more than 600000 ms (ten minutes) since the last one and fewer than 300
        // earlier requests; at a count of 299 one more request is made, at 300 none are.
        if (System.currentTimeMillis() - lastTime > 10 * 60 * 1000 && currentCount < 300) {
            // The time and count are written before the request, so another call within ten
            // minutes is throttled whatever the user answers.
            HBMMKV.putLong(MMKV_LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis())
            HBMMKV.putInt(MMKV_REQUEST_PERMISSION_COUNT, currentCount + 1)
            activity.requestPermissions(
                    arrayOf(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    PERMISSION_REQUEST_CODE
            )
            return true
        }
        return false
    }
}
