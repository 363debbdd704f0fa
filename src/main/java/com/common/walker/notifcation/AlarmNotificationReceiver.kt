/*
 * Receives each alarm broadcast set up by WalkerNotificationManager and posts the coin reminder,
 * skipping it when context is null.
 */
package com.common.walker.notifcation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        WalkerNotificationManager.sendAlarmNotification(context)
    }

}
