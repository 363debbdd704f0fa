/*
 * Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk), whose service can't be had here. Registering
 * hands the app a regId made from the app and the device the way MiPush does: as a register result
 * broadcast (com.xiaomi.mipush.RECEIVE_MESSAGE) to the app's PushMessageReceiver, posted on the
 * main looper.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes(("mipush/" + appId + "/" + app.getPackageName() + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            Logger.log("register " + app.getPackageName() + " regId:" + regId);
            app.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                    .putExtra(MiPushCommandMessage.EXTRA_COMMAND, COMMAND_REGISTER)
                    .putExtra(MiPushCommandMessage.EXTRA_RESULT_CODE, 0L)
                    .putExtra(MiPushCommandMessage.EXTRA_ARGUMENTS, new String[]{regId}));
        });
    }
}
