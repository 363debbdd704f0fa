/*
 * Stand-in for Huawei HMS Push's message service (com.huawei.hms:push): the app's subclass gets
 * the token that the HmsMessaging stand-in sends it, in onNewToken.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(HmsMessaging.EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(HmsMessaging.EXTRA_TOKEN));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
