/*
 * Stand-in for Huawei HMS Push (com.huawei.hms:push), whose service can't be had here. With auto
 * init on, it hands the app a token made from the app and the device the way HMS does: through the
 * app's HmsMessageService (action com.huawei.push.action.MESSAGING_EVENT), posted on the main looper.
 */
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import com.huawei.hmf.tasks.Task;
import java.util.UUID;

public class HmsMessaging {
    static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    static final String EXTRA_TOKEN = "token";

    private final Context context;
    private boolean autoInitEnabled;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
        if (!enabled) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("hms/" + context.getPackageName() + "/" + device).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> context.startService(new Intent(ACTION_MESSAGING_EVENT)
                .setPackage(context.getPackageName()).putExtra(EXTRA_TOKEN, token)));
    }

    public Task<Void> turnOnPush() {
        return new Task<>();
    }
}
