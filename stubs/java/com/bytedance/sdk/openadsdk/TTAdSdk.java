/* Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk): see standin.AdStandIn. */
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
