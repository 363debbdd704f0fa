/*
 * Manages two notifications: a persistent step notification and a coin reminder fired by fourteen
 * alarms, one each hour of the day. initNotificationChannel must run first, because it assigns the
 * shared notificationManager that the cancel and send paths read. The persistent notification is
 * built from WalkManager's today-step count into a small and a big custom view, and its enabled
 * flag is stored in HBMMKV. initNotification schedules the alarms, which reach
 * AlarmNotificationReceiver and then sendAlarmNotification. It also watches the today-step MMKV
 * key, so each step change calls HBPermanentUtils.refreshNotification.
 */
package com.common.walker.notifcation

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.common.walker.R
import com.common.walker.SplashActivity
import com.common.walker.common.CommonUtils
import com.common.walker.walk.WalkManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.keepalive.HBPermanentUtils

import java.util.Calendar

object WalkerNotificationManager {
    const val MMKV_ENABLE_ONGOING_NOTIFICATION = "MMKV_ENABLE_ONGOING_NOTIFICATION"
    const val NOTIFICATION_CHANNEL_ID_ONGOING = "NOTIFICATION_CHANNEL_ID_ONGOING_1000"
    const val NOTIFICATION_CHANNEL_ID_NORMAL = "NOTIFICATION_CHANNEL_ID_NORMAL_1000"
    const val REQUEST_CODE_ONGOING_NOTIFICATION = 1000
    const val REQUEST_CODE_NORMAL_NOTIFICATION = 1001
    const val REQUEST_CODE_ALARM = 1002
    // 常驻通知id
    const val NOTIFICATION_ID_ONGOING = REQUEST_CODE_ONGOING_NOTIFICATION
    // 普通通知id
    const val NOTIFICATION_ID_NORMAL = REQUEST_CODE_NORMAL_NOTIFICATION

    /**
     * Assigned only in initNotificationChannel; cancelOngoingNotification and
     * sendAlarmNotification read it, so calling either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var notificationManager: NotificationManager

    /**
     * Maps a step count to the percentage shown in moreThanTextView by fixed bands, e.g. 2500
     * steps falls in 1001..3000 and gives 30; anything over 8000, and any negative count, gives
     * 99.
     */
    private fun getMoreThanPercent(steps: Int): Int {
        return when (steps) {
            0 -> 0
            in 1..100 -> 5
            in 101..500 -> 10
            in 501..1000 -> 20
            in 1001..3000 -> 30
            in 3001..5000 -> 50
            in 5001..8000 -> 80
            else -> 99
        }
    }

    fun enableOngoingNotification(context: Context) {
        HBMMKV.putBoolean(MMKV_ENABLE_ONGOING_NOTIFICATION, true)
        getOngoingNotification(context)
    }

    fun disableOngoingNotification(context: Context) {
        HBMMKV.putBoolean(MMKV_ENABLE_ONGOING_NOTIFICATION, false)
        cancelOngoingNotification()
    }

    /**
     * Defaults to true, so the persistent notification counts as enabled until
     * disableOngoingNotification stores false.
     */
    fun isOngoingNotificationEnabled(): Boolean {
        return HBMMKV.getBoolean(MMKV_ENABLE_ONGOING_NOTIFICATION, true)
    }

    /**
     * Builds the notification but does not post it; posting is left to the caller. Both views read
     * the same todayStep, so their numbers agree.
     */
    fun getOngoingNotification(context: Context): Notification {
        val todayStep = WalkManager.getTodayStep()
        val smallRemoteView = RemoteViews(context.packageName, R.layout.layout_ongoing_notification).apply {
            setTextViewText(R.id.moreThanTextView, "${getMoreThanPercent(todayStep)}%")
            setTextViewText(R.id.stepTextView, "$todayStep")
        }
        val bigRemoteView = RemoteViews(context.packageName, R.layout.layout_big_ongoing_notification).apply {
            setTextViewText(R.id.moreThanTextView, "${getMoreThanPercent(todayStep)}%")
            setTextViewText(R.id.stepTextView, "$todayStep")
            // 正在走路距离
            val distance = String.format("%.2f", CommonUtils.getDistanceByStep(todayStep))
            setTextViewText(R.id.kilometreTextView, "$distance" + "公里")
            // 正在走路时间
            val (hour, minute) = CommonUtils.getTimeByStep(todayStep)
            // Under an hour shows only minutes, e.g. (0, 45) gives 45分钟, while (1, 5) gives
            // 1小时5分钟.
            when {
                hour == 0 -> {
                    setTextViewText(R.id.timeTextView, "$minute" + "分钟")
                }
                else -> {
                    setTextViewText(R.id.timeTextView, "$hour" + "小时" + "$minute" + "分钟")
                }
            }
        }
        // NEW_TASK is needed because the context may not be an Activity; SINGLE_TOP with CLEAR_TOP
        // brings an existing SplashActivity forward instead of stacking another.
        val intent = Intent().setClassName(context, "com.common.walker.SplashActivity").apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(SplashActivity.EXTRA_ONGOING_NOTIFICATION_CLICKED, true)
        }
        // Request code 1000 keeps this PendingIntent apart from the reminder's 1001. Both wrap
        // equal SplashActivity intents, so with one shared code FLAG_UPDATE_CURRENT would
        // overwrite one's extras with the other's.
        val pendingIntent = PendingIntent.getActivity(context,
            REQUEST_CODE_ONGOING_NOTIFICATION,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_ONGOING).apply {
            setCustomContentView(smallRemoteView)
            setCustomBigContentView(bigRemoteView)
            setOngoing(true)
            setSmallIcon(R.drawable.ic_notification_little_walker)
            setTicker(context.getString(R.string.app_name))
            priority = NotificationCompat.PRIORITY_DEFAULT
            setWhen(System.currentTimeMillis()) //设置通知时间
            setContentIntent(pendingIntent)
            // Posting again under the same id does not alert again; the zero vibration and null
            // sound keep it silent below Android 8, where channel settings do not apply.
            setOnlyAlertOnce(true)
            setVibrate(longArrayOf(0))
            setSound(null)
        }
        Log.d("NotificationManager", "updateOngoingNotification steps:$todayStep")
        return builder.build()
    }

    private fun cancelOngoingNotification() {
        notificationManager.cancel(NOTIFICATION_ID_ONGOING)
        Log.d("NotificationManager", "cancelOngoingNotification")
    }

    /**
     * 初始化闹钟
     */
    fun initNotification(context: Context) {
        // Anchor is 08:00 today, which may already be past; such hours are moved to tomorrow.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()//设置当前时间
        calendar.set(Calendar.HOUR_OF_DAY, 8) //设置定时推送的时间点
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val setTimeInMillis = calendar.timeInMillis
        var i = 0
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Fourteen alarms on whole hours from 08:00 to 21:00; i = 3 gives 08:00 + 3 h = 11:00.
        while (i < 14) {
            // i * 3600 * 1000 is Int arithmetic and peaks at 46,800,000 for i = 13, well inside
            // the Int range.
            var triggerAtMillis: Long = setTimeInMillis + i * 3600 * 1000 //设置推送的时间点
            // One day, 86,400,000 ms; it is also the step used to push an hour that has passed
            // into tomorrow.
            val interval: Long = 1000 * 60 * 60 * 24.toLong() //设置闹钟重复的间隔，单位为毫秒
            // An hour already past today first rings tomorrow, not at once.
            if (triggerAtMillis < System.currentTimeMillis()) triggerAtMillis += interval
            // Request codes 1002..1015 give each hour its own PendingIntent. With a single code
            // the equal receiver intents would share one PendingIntent, and each setRepeating
            // would replace the previous alarm. Calling this again replaces the same 14 alarms
            // instead of adding more.
            val pendingIntent = PendingIntent.getBroadcast(context,
                REQUEST_CODE_ALARM + i,
                Intent(context,
                    AlarmNotificationReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)
            // RTC_WAKEUP wakes the device at wall-clock time; from Android 4.4 on, repeating
            // alarms are inexact, so delivery can drift from the hour.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, interval, pendingIntent)
            i++
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. Each change to the today-step key refreshes the keep-alive
        // notification.
        HBMMKV.registerObserver(context, object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                HBPermanentUtils.refreshNotification()
            }
        }, WalkManager.MMKV_TODAY_STEP)
        Log.d("NotificationManager", "initAlarmForNotification")
    }

    /**
     * 设置通知渠道
     */
    fun initNotificationChannel(context: Context) {
        // Assigned on every call, including below Android 8 where no channel is created, so the
        // lateinit field is set once this returns.
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
            // Created only when absent, so a channel that already exists keeps its current
            // settings.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_ONGOING) == null) {
                val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID_ONGOING,
                    "常驻通知栏",
                    NotificationManager.IMPORTANCE_DEFAULT)
                // Default importance would otherwise play a sound; the persistent channel is kept
                // silent, with no lights and no vibration.
                channel.setSound(null, null)
                channel.enableVibration(false)
                channel.enableLights(false)
                notificationManager.createNotificationChannel(channel)
            }
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_NORMAL) == null) {
                val channelNormal = NotificationChannel(NOTIFICATION_CHANNEL_ID_NORMAL,
                    "通知",
                    NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channelNormal)
            }
        }
        Log.d("NotificationManager", "init")
    }

    /**
     * 发送领取金币的提醒通知
     */
    internal fun sendAlarmNotification(context: Context) {
        // Runs for each of the 14 hourly alarms; reusing NOTIFICATION_ID_NORMAL replaces a
        // reminder that is still shown instead of stacking copies.
        val smallRemoteView = RemoteViews(context.packageName, R.layout.layout_normal_notification).apply {
            setTextViewText(R.id.stepsDesc, "您有活跃金币待领取")
            setTextViewText(R.id.desc, "不要忘记领取金币哦～")
        }
        val intent = Intent().setClassName(context, "com.common.walker.SplashActivity").apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(SplashActivity.EXTRA_ALARM_NOTIFICATION_CLICKED, true)
        }
        val pendingIntent = PendingIntent
            .getActivity(context, REQUEST_CODE_NORMAL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_NORMAL).apply {
            setCustomContentView(smallRemoteView)
            // PRIORITY_MAX plays the same heads-up role below Android 8, where channel importance
            // is not used.
            priority = NotificationCompat.PRIORITY_MAX
            setWhen(System.currentTimeMillis()) //设置通知时间
            // Tapping the reminder also dismisses it.
            setAutoCancel(true)
            setTicker(context.getString(R.string.app_name))
            //小图标
            setSmallIcon(R.drawable.ic_notification_little_walker)
            setContentIntent(pendingIntent)
        }
        notificationManager.notify(NOTIFICATION_ID_NORMAL, builder.build())
        Log.d("NotificationManager", "sendAlarmNotification")
        HBAnalytics.logEvent(context, "alarm_notification", "sent")
    }

}
