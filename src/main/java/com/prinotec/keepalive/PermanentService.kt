package com.prinotec.keepalive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * The foreground service that keeps the app's process alive, started by HBPermanentUtils.startKeepAlive.
 */
class PermanentService : Service() {

    interface PermanentServiceListener {
        /** The service's foreground notification; null for none. */
        fun getForegroundNotification(): Notification?

        fun getNotificationID(): Int

        fun onServiceCreate()
    }

    companion object {
        private const val CHANNEL_ID = "hb_keep_alive"
        private const val DEFAULT_NOTIFICATION_ID = 0x4b41

        /** The service while it runs in this process. */
        internal var running: PermanentService? = null
            private set
    }

    /** Bound with BIND_AUTO_CREATE, the assistant's process is started, and started again when it dies. */
    private val assistantConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                startActivity(Intent(context, ForegroundActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                ForegroundActivity.finishShown()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = this
        HBPermanentUtils.listener?.onServiceCreate()
        showNotification()
        val config = HBPermanentUtils.config
        if (config.assistantProcessEnabled) {
            bindService(Intent(this, AssistantService::class.java), assistantConnection, Context.BIND_AUTO_CREATE)
        }
        if (config.foregroundActivityEnabled) {
            registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_SCREEN_ON) })
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        running = null
        val config = HBPermanentUtils.config
        if (config.assistantProcessEnabled) unbindService(assistantConnection)
        if (config.foregroundActivityEnabled) unregisterReceiver(screenReceiver)
        super.onDestroy()
    }

    internal fun showNotification() {
        val listener = HBPermanentUtils.listener
        val notification = listener?.getForegroundNotification()
        when {
            notification != null -> startForeground(listener.getNotificationID(), notification)
            HBPermanentUtils.config.oreoForceForegroundEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                startForeground(DEFAULT_NOTIFICATION_ID, defaultNotification())
            else -> stopForeground(true)
        }
    }

    private fun defaultNotification(): Notification {
        val label = applicationInfo.loadLabel(packageManager)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_MIN))
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(if (applicationInfo.icon != 0) applicationInfo.icon else android.R.drawable.sym_def_app_icon)
            .setContentTitle(label)
            .setOngoing(true)
            .build()
    }
}
