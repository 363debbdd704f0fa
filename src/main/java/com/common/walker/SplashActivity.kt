/*
 * Acts as an entry screen: it logs how it was opened, starts MainActivity and finishes straight
 * away, so it never stays on screen.
 */
package com.common.walker

import android.os.Bundle
import com.common.walker.common.SingleTopIntent
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV

class SplashActivity : BaseActivity() {
    private fun startMainActivity() {
        startActivity(SingleTopIntent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first matching extra is logged, checked in this order. The "normal" event
        // further down is logged on every launch, so a notification launch records two events.
        if (intent.hasExtra(EXTRA_ONGOING_NOTIFICATION_CLICKED)) {
            HBAnalytics.logEvent(this, "splash", "viewed", "ongoing_notification")
        } else if (intent.hasExtra(EXTRA_STEPS_INC_NOTIFICATION_CLICKED)) {
            HBAnalytics.logEvent(this, "splash", "viewed", "steps_inc_notification")
        } else if (intent.hasExtra(EXTRA_ALARM_NOTIFICATION_CLICKED)) {
            HBAnalytics.logEvent(this, "splash", "viewed", "alarm_notification")
        }
        // finish() does not end onCreate, so the logging below still runs after the handoff.
        startMainActivity()
        HBAnalytics.logEvent(this, "splash", "viewed", "normal")
        // The flag defaults to true when no value is stored, so the launch event is logged once
        // per stored data set.
        if (HBMMKV.getBoolean(MMKV_SPLASH_IS_FIRST_TIME_LAUNCH, true)) {
            HBMMKV.putBoolean(MMKV_SPLASH_IS_FIRST_TIME_LAUNCH, false)
            HBAnalytics.logEvent(HBApplication.context, "launch", "launch", "splash")
        }
    }

    companion object {
        private const val MMKV_SPLASH_IS_FIRST_TIME_LAUNCH = "MMKV_SPLASH_IS_FIRST_TIME_LAUNCH"
        const val EXTRA_ONGOING_NOTIFICATION_CLICKED = "EXTRA_ONGOING_NOTIFICATION_CLICKED"
        const val EXTRA_STEPS_INC_NOTIFICATION_CLICKED = "EXTRA_STEPS_INC_NOTIFICATION_CLICKED"
        const val EXTRA_ALARM_NOTIFICATION_CLICKED = "EXTRA_ALARM_NOTIFICATION_CLICKED"
    }
}
