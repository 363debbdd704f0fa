/*
 * Keeps today's step count in sync with a step-counting service and reports it to the server. init
 * starts and binds the service, then queues two repeating ticks on one Handler: a refresh tick,
 * whose interval is read from HBMMKV on every tick, and an hourly upload tick. Both ticks copy the
 * service's count into HBMMKV through setTodayStep and storeStep, which keeps a per-day history of
 * date/count strings. changeToForegroundRefreshMode and changeToBackgroundRefreshMode post
 * content-URI notifications, and the observers registered in init react by storing a 1 s or 60 s
 * refresh interval. Coin claims are measured against a per-day baseline that resets on the first
 * read of a new day.
 */
package com.common.walker.walk

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.content.ServiceConnection
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import com.common.walker.common.CommonUtils
import com.common.walker.common.DateUtils
import com.common.walker.request.BaseCallback
import com.common.walker.request.MatchRequestHelper
import com.common.walker.request.ResultData
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.mmkv.HBMMKVProvider
import com.prinotec.stepcounter.ISportStepInterface
import com.prinotec.stepcounter.TodayStepService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WalkManager {

    private const val TAG = "WalkManager"
    /**
     * Joins a date and its count in each stored history entry; the date pattern contains no slash,
     * so a split yields exactly two parts.
     */
    private const val SEPARATOR = "/"

    private const val DURATION_FOREGROUND_REFRESH_STEP = 1000L
    private const val DURATION_BACKGROUND_REFRESH_STEP = 60000L
    const val MESSAGE_REFRESH_STEP = 1000
    const val MESSAGE_UPLOAD_STEP = 1001
    const val CHANGE_TO_FOREGROUND = "change_to_foreground"
    const val CHANGE_TO_BACKGROUND = "change_to_background"


    const val MMKV_TODAY_STEP = "MMKV_TODAY_STEP"
    private const val MMKV_TODAY_LAST_GET_COINS_TIME = "MMKV_TODAY_LAST_GET_COINS_TIME"
    private const val MMKV_TODAY_LAST_GET_COINS_STEP = "MMKV_TODAY_LAST_GET_COINS_STEP"
    private const val MMKV_REFRESH_STEP_DURATION = "MMKV_REFRESH_STEP_DURATION"
    private const val MMKV_STEP_DATA = "MMKV_STEP_DATA"

    /**
     * Null until the service connects; each read falls back to 0 through the elvis operator.
     */
    private var stepInterface: ISportStepInterface? = null
    /**
     * Held only in memory, so it starts at 0 in each process; if the count already matches storage
     * when the service connects, it stays 0 and the first hourly tick uploads.
     */
    private var uploadedStep = 0

    @SuppressLint("HandlerLeak", "ConstantLocale")
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_REFRESH_STEP -> {
                    try {
                        // Queued before any other step, so an early return or a failing binder
                        // call caught below still leaves the next tick scheduled; the interval is
                        // read fresh each time, so a mode switch applies from the next scheduling.
                        sendEmptyMessageDelayed(MESSAGE_REFRESH_STEP, getRefreshStepDuration())
                        if (getTodayStep() == (stepInterface?.currentTimeSportStep ?: 0)) {
                            return
                        }
                        setTodayStep(stepInterface?.currentTimeSportStep ?: 0)
                        storeStep(getTodayStep())
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        Log.d(TAG, "refreshedSteps:${getTodayStep()}, Date:${dateFormat.format(Date())}")
                    } catch (e: Exception) {
                    }
                }
                MESSAGE_UPLOAD_STEP -> {
                    try {
                        // 3600000 ms is one hour. As with the refresh tick, the next run is queued
                        // before any early return. The count is compared with the last one reported,
                        // since the refresh tick has mostly stored it already.
                        sendEmptyMessageDelayed(MESSAGE_UPLOAD_STEP, 3600000)
                        // Numbered 253.
                        if (uploadedStep == (stepInterface?.currentTimeSportStep ?: 0)) {
                            return
                        }
                        setTodayStep(stepInterface?.currentTimeSportStep ?: 0)
                        storeStep(getTodayStep())
                        // Set before the request is sent, so the next hourly tick skips the upload
                        // unless the count has moved, whatever the server answers.
                        uploadedStep = getTodayStep()
                        MatchRequestHelper.reportSteps(getTodayStep(), object : BaseCallback() {
                            override fun onResponseSucceed(resultData: ResultData) {
                                Log.d(TAG, "resultData.code:${resultData.msg}")
                            }
                        })
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        Log.d(TAG, "uploadSteps:${getTodayStep()}, Date:${dateFormat.format(Date())}")
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    private fun getRefreshStepDuration(): Long {
        // Falls back to the 60 s background interval until a foreground notification stores 1000.
        return HBMMKV.getLong(MMKV_REFRESH_STEP_DURATION, DURATION_BACKGROUND_REFRESH_STEP)
    }

    private fun setRefreshStepDuration(value: Long) {
        HBMMKV.putLong(MMKV_REFRESH_STEP_DURATION, value)
    }

    /**
     * Rebuilds the whole history set, since a set of strings can't be edited by key. For example,
     * entries yesterday/8000 and today/300 with step 450 become yesterday/8000 and today/450; with
     * no entry for today, today/450 is added. Nothing in this object removes older days.
     */
    internal fun storeStep(step: Int) {
        val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val stepSet = mutableSetOf<String>()
        var hasToday = false
        getAllStep().forEach { (date, storedStep) ->
            if (date == todayStr) {
                stepSet.add("$date$SEPARATOR$step")
                hasToday = true
            } else {
                stepSet.add("$date$SEPARATOR$storedStep")
            }
        }
        if (!hasToday) {
            stepSet.add("$todayStr$SEPARATOR$step")
        }
        HBMMKV.putStringSet(MMKV_STEP_DATA, stepSet)
    }

    fun changeToBackgroundRefreshMode(context: Context) {
        // The notification goes through the system content resolver, so it reaches any observer
        // registered for the same URI, including the one init registers.
        context.contentResolver.notifyChange(Uri.parse("${HBMMKVProvider.getContentUri(context)}/$CHANGE_TO_BACKGROUND"), null)
    }

    fun changeToForegroundRefreshMode(context: Context) {
        context.contentResolver.notifyChange(Uri.parse("${HBMMKVProvider.getContentUri(context)}/${CHANGE_TO_FOREGROUND}"), null)
    }

    // key:date value:step
    fun getAllStep(): Map<String, Int> {
        // A stored entry such as yyyy-MM-dd/1234 becomes the key yyyy-MM-dd with the value 1234.
        val stepMap: MutableMap<String, Int> = mutableMapOf()
        try {
            HBMMKV.getStringSet(MMKV_STEP_DATA, mutableSetOf()).forEach { item ->
                stepMap[item.split(SEPARATOR)[0]] = item.split(SEPARATOR)[1].toInt()
            }
        } catch (e: Exception) {
            // An entry that fails to parse stops the loop; in debug builds the error surfaces,
            // otherwise the entries parsed so far are returned.
            if (CommonUtils.DEBUG) {
                throw e
            }
        }
        return stepMap
    }

    fun getLastGetCoinsStep(): Int {
        // The default time of 0 never counts as today, so a fresh install takes the reset branch.
        val lastGetCoinsTime: Long = HBMMKV.getLong(MMKV_TODAY_LAST_GET_COINS_TIME, 0)
        if (DateUtils.isToday(lastGetCoinsTime)) {
            return HBMMKV.getInt(MMKV_TODAY_LAST_GET_COINS_STEP, 0)
        } else {
            // Reading has a side effect: on the first read of a new day the baseline is reset to 0
            // and stamped with the current time.
            HBMMKV.putInt(MMKV_TODAY_LAST_GET_COINS_STEP, 0)
            HBMMKV.putLong(MMKV_TODAY_LAST_GET_COINS_TIME, System.currentTimeMillis())
            return 0
        }
    }

    fun getTodayStep(): Int {
        return HBMMKV.getInt(MMKV_TODAY_STEP, 0)
    }

    // 今天相对于上次领取金币，增加的步数
    fun getTodayStepInc(): Int {
        // For example, 5000 steps today with a baseline of 3000 gives 2000; a count of 100 against
        // a baseline of 3000 gives -2900, which is logged and reported as 0.
        val todayIncStep = getTodayStep() - getLastGetCoinsStep()
        if (todayIncStep < 0) {
            Log.e(TAG, "todayStepInc error, todayStep:${getTodayStep()}, lastGetCoinsStep:${getLastGetCoinsStep()}")
            return 0
        }
        return todayIncStep
    }

    fun init(context: Context) {
        try {
            val intent = Intent(context, TodayStepService::class.java)
            // Started as well as bound, so the service keeps running after the connection ends.
            context.startService(intent)
            context.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    stepInterface = ISportStepInterface.Stub.asInterface(service)
                    try {
                        // Syncs and reports once as soon as the binder arrives, unless storage
                        // already holds the same count.
                        if (getTodayStep() == (stepInterface?.currentTimeSportStep ?: 0)) {
                            return
                        }
                        setTodayStep(stepInterface?.currentTimeSportStep ?: 0)
                        storeStep(getTodayStep())
                        uploadedStep = getTodayStep()
                        MatchRequestHelper.reportSteps(getTodayStep(), object : BaseCallback() {
                            override fun onResponseSucceed(resultData: ResultData) {
                                Log.d(TAG, "resultData.code:${resultData.msg}")
                            }
                        })
                    } catch (e: Exception) {
                    }
                }

                override fun onServiceDisconnected(name: ComponentName) {
                }

            }, Context.BIND_AUTO_CREATE)
            // Each call to init queues another pair of ticks and registers another pair of
            // observers, so init is meant to run once per process.
            handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_STEP, getRefreshStepDuration())
            handler.sendEmptyMessageDelayed(MESSAGE_UPLOAD_STEP, 3600000)
            // The foreground and background observers listen on the two URIs that the mode-switch
            // methods notify.
            context.contentResolver.registerContentObserver(Uri.parse("${HBMMKVProvider.getContentUri(context)}/$CHANGE_TO_FOREGROUND"), false, object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    setRefreshStepDuration(DURATION_FOREGROUND_REFRESH_STEP)
                    Log.d(TAG, "changeToForegroundRefreshMode")
                }
            })
            context.contentResolver.registerContentObserver(Uri.parse("${HBMMKVProvider.getContentUri(context)}/$CHANGE_TO_BACKGROUND"), false, object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    setRefreshStepDuration(DURATION_BACKGROUND_REFRESH_STEP)
                    Log.d(TAG, "changeToBackgroundRefreshMode")
                }
            })
        } catch (e: Exception) {
            // Any failure while starting, binding or registering is reported and swallowed, so the
            // caller continues without step updates.
            reportException(e)
        }
    }

    fun setLastGetCoinsStep(value: Int) {
        HBMMKV.putInt(MMKV_TODAY_LAST_GET_COINS_STEP, value)
        // Stamping the time makes getLastGetCoinsStep treat this value as today's baseline instead
        // of resetting it.
        HBMMKV.putLong(MMKV_TODAY_LAST_GET_COINS_TIME, System.currentTimeMillis())
    }

    fun setTodayStep(value: Int) {
        // Storage is written first, then a change for this key is signalled through
        // HBMMKV.notifyChange, so anything reacting to the signal reads the new value.
        HBMMKV.putInt(MMKV_TODAY_STEP, value)
        HBMMKV.notifyChange(HBApplication.context, MMKV_TODAY_STEP)
    }
}
