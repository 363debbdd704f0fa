/*
 * Stand-in for vivo Push (com.vivo.push), whose service can't be had here. It supports vivo
 * devices; turning push on makes a regId from the app and the device and reports state 0 (on) to
 * the listener, posted on the main looper, after which getRegId hands it back.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import java.util.Locale;
import java.util.UUID;

public class PushClient {
    private static PushClient instance;

    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("vivo");
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(() -> {
            regId = UUID.nameUUIDFromBytes(("vivo/" + context.getPackageName() + "/" + device).getBytes()).toString();
            listener.onStateChanged(0);
        });
    }

    public String getRegId() {
        return regId;
    }
}
