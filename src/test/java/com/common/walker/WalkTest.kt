/*
 * Drives the step counter, its refresh and hourly report, the ongoing notification, the hourly
 * reminders, push token upload and logout through the app's own code under Robolectric. Results
 * are checked in WalkManager, HBMMKV, the backend's visitor record and the shadowed system
 * services. Each step test first runs startWork, then feeds cumulative sensor readings with walk
 * and advances the main looper's clock so the app's timers fire. The two LazyApplication tests
 * change the time zone or the manufacturer before their first use of app, which is what creates
 * the application.
 */
package com.common.walker

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.modules.me.FeedbackActivity
import com.common.walker.modules.me.PersonalInfoActivity
import com.common.walker.modules.me.SettingActivity
import com.common.walker.request.RequestManager
import com.common.walker.walk.WalkManager
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.keepalive.PermanentService
import com.prinotec.stepcounter.TodayStepService
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Robolectric runs one process: where the app starts ":work" (the keep-alive's assistant), these
 * tests call what WalkerApplication runs there, WalkManager.init, themselves. They also play the
 * host's step sensor, service start and binding, and alarm manager.
 */
@RunWith(RobolectricTestRunner::class)
class WalkTest {

    /**
     * A getter rather than a stored value: under LazyApplication the application is created on its
     * first call, so each test decides when that happens.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    private val sensors get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    /**
     * The backend record the app's requests reach without a token, found by the device_id among
     * RequestManager's base parameters.
     */
    private val visitor get() = TestBackend.server.visitor(RequestManager.requestBaseParameter.getValue("device_id"))
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** The phone's step sensor and TodayStepService, which ":work" starts and binds; then ":work" itself. */
    private fun startWork() {
        // Touching the server starts it and sets walker.baseUrl before RequestManager first reads
        // it.
        TestBackend.server
        sensors.addSensor(sensor)
        val service = Robolectric.buildService(TodayStepService::class.java).create().get()
        // bindService for TodayStepService then hands back this instance's binder, so
        // WalkManager.init below connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TodayStepService::class.java), service.onBind(Intent()))
        WalkManager.init(app)
    }

    /**
     * A step counter reports a running total; the app counts from the first reading it sees, so
     * walk(1000) then walk(1500) makes 500 steps today.
     */
    private fun walk(total: Int) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(total.toFloat())).setTimestamp(1).build())

    /**
     * RemoteViews hold only instructions, so they are applied to a throwaway parent before a text
     * can be read.
     */
    private fun text(views: android.widget.RemoteViews, id: Int) =
        views.apply(app, FrameLayout(app)).findViewById<TextView>(id).text.toString()

    @Test
    fun sensorStepsAreStoredReportedAndShownOnHome() {
        startWork()
        walk(1000)
        walk(1500)
        val main = AppHost.launch() as MainActivity
        // 1500 - 1000 = 500 reaches the backend once the home screen is up; waitFor keeps the main
        // looper running until the reply lands.
        TestBackend.waitFor { visitor.fields["today_steps"] == 500 }
        walk(1800)
        // The first refresh tick comes a minute after ":work" started; the next ones every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("800", main.todayStepCount.text.toString())
        assertEquals(mapOf(today to 800), WalkManager.getAllStep())
    }

    @Test
    fun aNewDayKeepsThePastDaysAndClaimsStepsFromZero() {
        HBMMKV.putStringSet("MMKV_STEP_DATA", setOf("2020-01-01/3000"))
        // The last claim was a day ago at 2000 steps; since it is not today, the claimable count
        // restarts from zero instead of 250 - 2000.
        HBMMKV.putLong("MMKV_TODAY_LAST_GET_COINS_TIME", System.currentTimeMillis() - 86_400_000)
        HBMMKV.putInt("MMKV_TODAY_LAST_GET_COINS_STEP", 2000)
        startWork()
        walk(1000)
        walk(1250)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("2020-01-01" to 3000, today to 250), WalkManager.getAllStep())
        assertEquals(250, WalkManager.getTodayStepInc())
    }

    @Test
    fun stepsRefreshEverySecondInFrontAndEveryMinuteBehind() {
        startWork()
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        assertEquals(1000L, HBMMKV.getLong("MMKV_REFRESH_STEP_DURATION", 0))
        screen.pause().stop()
        // Idling runs the app's reaction to the screen leaving the front, which stores the 60000
        // ms period.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60000L, HBMMKV.getLong("MMKV_REFRESH_STEP_DURATION", 0))
    }

    @Test
    fun stepsChangedWithinTheHourAreReportedHourly() {
        startWork()
        walk(1000)
        walk(1200)
        // The first change is reported at once: 1200 - 1000 = 200.
        TestBackend.waitFor { visitor.fields["today_steps"] == 200 }
        walk(1500)
        // Two minutes cover the per-minute refresh, so 1500 - 1000 = 500 is stored locally but not
        // yet sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(500, WalkManager.getTodayStep())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        TestBackend.waitFor { visitor.fields["today_steps"] == 500 }
    }

    @Test
    fun theOngoingNotificationShowsTodaysWalkAndOpensTheApp() {
        // Drains every service the app's start asked for; nextStartedService returns null once
        // none is left, which ends the sequence.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(PermanentService::class.java.name in started)
        val service = shadowOf(Robolectric.buildService(PermanentService::class.java).create().get())
        assertEquals(1000, service.lastForegroundNotificationId)
        // It binds its assistant, which starts the ":work" process.
        val assistant = shadowOf(app).nextStartedService.component!!
        // After the drain, the next started service is the one that creating PermanentService
        // asked for, and the manifest puts it in the :work process.
        assertEquals("${app.packageName}:work", app.packageManager.getServiceInfo(assistant, 0).processName)
        WalkManager.setTodayStep(9000)
        shadowOf(Looper.getMainLooper()).idle()
        val notification = service.lastForegroundNotification
        // Each text is read from the big content view: today's steps, then the values the app
        // derives from them.
        assertEquals(listOf("9000", "99%", "6.30公里", "1小时15分钟"), listOf(R.id.stepTextView, R.id.moreThanTextView,
            R.id.kilometreTextView, R.id.timeTextView).map { text(notification.bigContentView, it) })
        assertOpensTheApp(notification, SplashActivity.EXTRA_ONGOING_NOTIFICATION_CLICKED)
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun remindersFireHourlyFrom8To21AndOpenTheApp() {
        // The app starts at 15:00 on the phone: the hours already past first ring tomorrow.
        val hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // This offset in whole hours makes local time 15:00. With the UTC hour at 20, (15 - 20 +
        // 36) % 24 - 12 = -5, and 20 - 5 = 15. The + 36 keeps the dividend positive, so offsets
        // run from -12 to +11.
        TimeZone.setDefault(SimpleTimeZone(((15 - hour + 36) % 24 - 12) * 3600000, "afternoon"))
        // The first use of app here creates the application, which schedules the reminders under
        // the new time zone.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        val hours = alarms.map { Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.get(Calendar.HOUR_OF_DAY) }
        assertEquals((8..21).toList(), hours.sorted())
        // Each alarm repeats daily and lies ahead, so the hours before 15:00 are set for tomorrow.
        assertTrue(alarms.all { it.interval == AlarmManager.INTERVAL_DAY && it.triggerAtTime > System.currentTimeMillis() })
        alarms.first().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals("您有活跃金币待领取", text(notification.contentView, R.id.stepsDesc))
        assertOpensTheApp(notification, SplashActivity.EXTRA_ALARM_NOTIFICATION_CLICKED)
    }

    /**
     * The tapped notification must start an activity carrying the given extra, and running
     * SplashActivity with that intent must then start MainActivity.
     */
    private fun assertOpensTheApp(notification: Notification, extra: String) {
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertTrue(tap.getBooleanExtra(extra, false))
        Robolectric.buildActivity(SplashActivity::class.java, tap).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun anOppoPhonesPushTokenReachesTheServer() {
        TestBackend.server
        // Set before the application exists, since app on the next line creates it.
        ShadowBuild.setManufacturer("OPPO")
        app // the app starts on that phone
        TestBackend.waitFor { (visitor.fields["push_tokens"] as Map<*, *>?)?.get(1) != null }
    }

    @Test
    fun logoutClosesEveryScreenButTheMainOne() {
        UserInfoManager.token = "walk-logout"
        TestBackend.server.newUser("walk-logout")
        val main = AppHost.launch()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = info.findViewById<RecyclerView>(R.id.recyclerView)
        // The last row of the personal info list is the one that logs out.
        rows.getChildAt(rows.childCount - 1).performClick()
        assertTrue(info.isFinishing && feedback.isFinishing)
        assertFalse(main.isFinishing)
        assertEquals("", UserInfoManager.token)
    }
}
