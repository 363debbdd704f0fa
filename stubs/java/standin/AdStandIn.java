/*
 * Shared by the stand-ins of the four ad SDKs (GDT com.qq.e, ByteDance com.bytedance.sdk.openadsdk,
 * OneWay mobi.oneway, TuiYa com.lechuan.midunovel), ad services that are not rebuilt here. Each has only
 * the classes and members the ad union and the app call. A load answers a filled ad, posted on the main
 * looper; a shown ad reports shown, then closed (a reward video: video complete and reward verified
 * first); express, banner and splash ads show this plain placeholder with the word "广告"; the TuiYa
 * game ad answers a data bean whose URL its open call takes.
 */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdStandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdStandIn() {
    }

    /** A grey box with the word "广告". */
    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /** Runs the steps one after another on the main looper, never inside the caller. */
    public static void post(Runnable... steps) {
        for (Runnable step : steps) MAIN.post(step);
    }
}
