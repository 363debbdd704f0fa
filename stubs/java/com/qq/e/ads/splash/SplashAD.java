/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import standin.AdStandIn;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        // The expiry here is always now plus 30 minutes, not a value from the SDK.
        AdStandIn.post(() -> listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L));
    }

    public void showAd(ViewGroup container) {
        container.addView(AdStandIn.placeholder(container.getContext()));
        AdStandIn.post(listener::onADExposure, listener::onADDismissed);
    }
}
