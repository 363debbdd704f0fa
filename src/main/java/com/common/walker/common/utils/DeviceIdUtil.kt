package com.common.walker.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.prinotec.cnframework.mmkv.HBMMKV
import java.security.MessageDigest
import java.util.UUID

/**
 * The ids the requests carry. None of them throws and none is null: they run on OkHttp's threads.
 */
object DeviceIdUtil {
    private const val MMKV_GENERATED_DEVICE_ID = "MMKV_GENERATED_DEVICE_ID"

    /**
     * The phone's IMEI, or "" when the system does not hand it out (no permission, no telephony,
     * Android 10 and later).
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String = try {
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * ANDROID_ID, or an id generated once and kept when the system has none.
     */
    @SuppressLint("HardwareIds")
    fun createDeviceId(context: Context): String {
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
        if (!androidId.isNullOrEmpty()) return androidId
        return HBMMKV.getString(MMKV_GENERATED_DEVICE_ID, "").ifEmpty {
            UUID.randomUUID().toString().replace("-", "").also { HBMMKV.putString(MMKV_GENERATED_DEVICE_ID, it) }
        }
    }

    /**
     * An MD5 hex digest of the IMEI and the device id together.
     */
    fun createImeiDeviceId(context: Context): String =
        MessageDigest.getInstance("MD5").digest((getIMEI(context) + createDeviceId(context)).toByteArray())
            .joinToString("") { "%02x".format(it) }
}
