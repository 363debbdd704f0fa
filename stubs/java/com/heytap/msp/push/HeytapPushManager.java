/*
 * Stand-in for OPPO/HeyTap Push (com.heytap.msp.push), whose service can't be had here. It
 * supports OPPO, OnePlus and realme devices; registering hands back a registerID made from the app
 * and the device through onRegister (code 0), posted on the main looper.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.util.Locale;
import java.util.UUID;

public class HeytapPushManager {

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme");
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String registerId = UUID.nameUUIDFromBytes(("heytap/" + appKey + "/" + context.getPackageName() + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, registerId));
    }
}
