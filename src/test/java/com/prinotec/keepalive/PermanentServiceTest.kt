/*
 * Starts keep-alive with the walker's ongoing notification as its foreground notification. It then
 * checks that PermanentService runs in the foreground with that notification and reposts it when
 * today's step count changes. The channel and notification must be set up before initKeepAlive,
 * since the listener hands out WalkerNotificationManager's ongoing notification. steps inflates a
 * notification's RemoteViews to read the step text.
 */
package com.prinotec.keepalive

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.common.walker.R
import com.common.walker.notifcation.WalkerNotificationManager
import com.common.walker.walk.WalkManager
import com.prinotec.cnframework.HBApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HBApplication::class)
class PermanentServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The RemoteViews are inflated into a throwaway FrameLayout, because a notification carries
     * only a description of its view.
     */
    private fun steps(notification: Notification): CharSequence =
        notification.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.stepTextView)!!.text

    @Test
    fun runsInTheForegroundWithTheListenersNotificationAndRepostsItWhenTheStepsChange() {
        WalkerNotificationManager.initNotificationChannel(app)
        // Sets up the channel, then the notification; the listener below returns this
        // notification, so both must exist first.
        WalkerNotificationManager.initNotification(app)
        var created = false
        val config = HBPermanentUtils.KeepAliveConfig.Builder()
            .setOreoOptimizationEnabled(true)
            .setOreoForceForegroundEnabled(true)
            .setAssistantProcessEnabled(true)
            .setJobScheduleEnabled(true, 15 * 60 * 1000L)
            .setForegroundActivityEnabled(true)
            .build()
        HBPermanentUtils.initKeepAlive(app, config, object : PermanentService.PermanentServiceListener {
            override fun getForegroundNotification() = WalkerNotificationManager.getOngoingNotification(app)

            override fun getNotificationID() = WalkerNotificationManager.NOTIFICATION_ID_ONGOING

            override fun onServiceCreate() {
                created = true
            }
        }, false)
        // Robolectric records the service start instead of running it, so the service is created
        // by hand below.
        HBPermanentUtils.startKeepAlive()

        val started = shadowOf(app).nextStartedService
        assertEquals(PermanentService::class.java.name, started.component?.className)
        // create runs onCreate, which calls the listener's onServiceCreate and puts the service in
        // the foreground.
        val service = Robolectric.buildService(PermanentService::class.java, started).create().get()
        assertTrue(created)
        assertEquals(WalkerNotificationManager.NOTIFICATION_ID_ONGOING, shadowOf(service).lastForegroundNotificationId)
        // No steps have been recorded yet, so the text reads 0.
        assertEquals("0", steps(shadowOf(service).lastForegroundNotification))

        WalkManager.setTodayStep(4321)
        // Runs the main-looper work that the step change queued, including the repost.
        shadowOf(Looper.getMainLooper()).idle()
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The repost uses the same ID, so NotificationManager holds the updated notification with
        // 4321.
        assertEquals("4321", steps(shadowOf(notificationManager).getNotification(WalkerNotificationManager.NOTIFICATION_ID_ONGOING)))
    }
}
