/*
 * Drives TodayStepService with a fake step-counter sensor under Robolectric and checks the counts
 * it reports. Each event carries a running total, and the test expects today's steps to be the
 * rise since that day's first total. The count is read first through WalkManager and then straight
 * through the service's binder. Moving the default time zone onto a later date then checks that
 * the count starts again from zero.
 */
package com.prinotec.stepcounter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.common.walker.TestBackend
import com.common.walker.walk.WalkManager
import com.prinotec.cnframework.HBApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = HBApplication::class)
class TodayStepServiceTest {
    /**
     * The default zone is saved here so that restoreTimeZone can put it back, because the test
     * changes the JVM-wide default.
     */
    private val timeZone = TimeZone.getDefault()

    @After
    fun restoreTimeZone() {
        TimeZone.setDefault(timeZone)
    }

    @Test
    fun sensorTotalsBecomeTodaysStepsThatWalkManagerReadsAndANewDayStartsFromZero() {
        // 26 hours apart: whatever the time, the second zone's date is a later day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"))
        val app = RuntimeEnvironment.getApplication()
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Robolectric's SensorManager lists no step counter until one is added, so
        // getDefaultSensor would otherwise find none.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        val walk = { total: Float ->
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(total)).build())
        }
        val binder = Robolectric.buildService(TodayStepService::class.java).create().get().onBind(Intent())
        // From here on, any bindService call for TodayStepService gets this binder rather than a
        // new service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TodayStepService::class.java), binder)
        // 5000 is the first total seen, so it is the day's starting point, and 5250 then counts as
        // 250 steps.
        walk(5000f)
        walk(5250f)

        // Reading the property forces TestBackend's initialisation before WalkManager.init runs.
        TestBackend.server
        WalkManager.init(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(250, WalkManager.getTodayStep())

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"))
        val steps = ISportStepInterface.Stub.asInterface(binder)
        // No total has arrived on the new date yet, so the count is 0, not the earlier 250.
        assertEquals(0, steps.currentTimeSportStep)
        // The test expects 5300, the new day's first total, to become the baseline: 5340 - 5300 =
        // 40, not 5340 - 5250 = 90.
        walk(5300f)
        walk(5340f)
        assertEquals(40, steps.currentTimeSportStep)
    }
}
