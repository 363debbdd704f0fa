/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import standin.AdStandIn;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Loads always succeed here and onNoAD is never called, unlike in the SDK.
     */
    public void loadAD() {
        AdStandIn.post(() -> {
            addView(AdStandIn.placeholder(getContext()));
            listener.onADReceive();
        }, listener::onADExposure);
    }

    public void destroy() {
        removeAllViews();
    }
}
