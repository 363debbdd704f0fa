package com.prinotec.stepcounter

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts today's steps from the phone's step counter sensor, which counts every step since the
 * phone started. Its total at the day's first reading is today's zero, kept with the date so that
 * the count outlives the service; a new day starts again from zero. After a reboot the sensor
 * itself starts again from zero, and today's count goes on from where it was.
 * Bound, it serves today's steps through ISportStepInterface.
 */
class TodayStepService : Service(), SensorEventListener {

    private companion object {
        const val TAG = "TodayStepService"
        const val PREFERENCES = "today_step"
        const val KEY_DATE = "date"
        const val KEY_ZERO = "zero"
        const val KEY_STEPS = "steps"
    }

    private val preferences by lazy { getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) }

    private val binder = object : ISportStepInterface.Stub() {
        override fun getCurrentTimeSportStep(): Int =
            if (preferences.getString(KEY_DATE, null) == today()) preferences.getInt(KEY_STEPS, 0) else 0
    }

    private val sensorManager get() = getSystemService(Context.SENSOR_SERVICE) as SensorManager

    override fun onCreate() {
        super.onCreate()
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        if (sensor == null) {
            Log.e(TAG, "this phone has no step counter sensor")
        } else {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val total = event.values[0].toInt()
        val today = today()
        var zero = preferences.getInt(KEY_ZERO, total)
        if (preferences.getString(KEY_DATE, null) != today) {
            zero = total
        } else if (total < zero) {
            zero = total - preferences.getInt(KEY_STEPS, 0)
        }
        preferences.edit().putString(KEY_DATE, today).putInt(KEY_ZERO, zero).putInt(KEY_STEPS, total - zero).apply()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
}
