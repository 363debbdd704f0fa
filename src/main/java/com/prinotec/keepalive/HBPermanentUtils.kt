package com.prinotec.keepalive

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * Keeps the app's processes alive: PermanentService runs in the foreground with the notification
 * the app's listener gives, and the config adds the assistant process, a periodic job that starts
 * the service again, and a one-pixel activity while the screen is off.
 */
object HBPermanentUtils {
    private const val TAG = "HBPermanentUtils"

    class KeepAliveConfig internal constructor(
        /** From Android 8, the service is started as a foreground service. */
        val oreoOptimizationEnabled: Boolean,
        /** From Android 8, the service stays in the foreground with a plain notification when the listener gives none. */
        val oreoForceForegroundEnabled: Boolean,
        /** AssistantService runs in its own process, bound to the service so that each keeps the other alive. */
        val assistantProcessEnabled: Boolean,
        val jobScheduleEnabled: Boolean,
        /** Milliseconds between the job's runs. */
        val jobScheduleInterval: Long,
        /** ForegroundActivity is shown while the screen is off. */
        val foregroundActivityEnabled: Boolean
    ) {
        class Builder {
            private var oreoOptimizationEnabled = false
            private var oreoForceForegroundEnabled = false
            private var assistantProcessEnabled = false
            private var jobScheduleEnabled = false
            private var jobScheduleInterval = 15 * 60 * 1000L
            private var foregroundActivityEnabled = false

            fun setOreoOptimizationEnabled(enabled: Boolean) = apply { oreoOptimizationEnabled = enabled }

            fun setOreoForceForegroundEnabled(enabled: Boolean) = apply { oreoForceForegroundEnabled = enabled }

            fun setAssistantProcessEnabled(enabled: Boolean) = apply { assistantProcessEnabled = enabled }

            fun setJobScheduleEnabled(enabled: Boolean, interval: Long) = apply {
                jobScheduleEnabled = enabled
                jobScheduleInterval = interval
            }

            fun setForegroundActivityEnabled(enabled: Boolean) = apply { foregroundActivityEnabled = enabled }

            fun build() = KeepAliveConfig(oreoOptimizationEnabled, oreoForceForegroundEnabled, assistantProcessEnabled,
                jobScheduleEnabled, jobScheduleInterval, foregroundActivityEnabled)
        }
    }

    private var context: Context? = null
    internal var config = KeepAliveConfig.Builder().build()
        private set
    internal var listener: PermanentService.PermanentServiceListener? = null
        private set
    private var debug = false

    fun initKeepAlive(context: Context, config: KeepAliveConfig, listener: PermanentService.PermanentServiceListener, debug: Boolean) {
        this.context = context.applicationContext
        this.config = config
        this.listener = listener
        this.debug = debug
    }

    /**
     * Starts PermanentService and schedules the job; before initKeepAlive there is nothing to start.
     */
    fun startKeepAlive() {
        val context = context ?: return
        val intent = Intent(context, PermanentService::class.java)
        if (config.oreoOptimizationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        if (config.jobScheduleEnabled) {
            KeepAliveJobService.schedule(context, config.jobScheduleInterval)
        }
        if (debug) Log.d(TAG, "startKeepAlive")
    }

    /**
     * Posts the listener's notification again, in the process where PermanentService runs.
     */
    fun refreshNotification() {
        PermanentService.running?.showNotification()
        if (debug) Log.d(TAG, "refreshNotification")
    }
}
