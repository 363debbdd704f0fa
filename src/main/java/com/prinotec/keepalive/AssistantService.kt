package com.prinotec.keepalive

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * The keep-alive's assistant, declared in its own process (the app's ":work"): PermanentService
 * binds it, so that process runs as long as the service does and is started again when it dies.
 */
class AssistantService : Service() {

    override fun onBind(intent: Intent): IBinder = Binder()
}
