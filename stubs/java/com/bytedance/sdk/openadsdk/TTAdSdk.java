/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
 * here: only what the ad union calls. A load answers with a filled full-screen video on the main
 * looper; a shown video reports shown, video complete, then closed.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
