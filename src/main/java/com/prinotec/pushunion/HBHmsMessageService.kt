/*
 * Relays Huawei push callbacks: received messages go only to the base class, and each new token
 * goes to HBPushManager's listener, so HBPushManager.init must run first.
 */
package com.prinotec.pushunion

import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HBHmsMessageService : HmsMessageService() {

    private companion object {
        const val TAG = "HBHmsMessageService"
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        HBPushManager.listener.onHuaweiPushToken(token)
        Log.d(TAG, "onNewToken token:$token")
    }
}
