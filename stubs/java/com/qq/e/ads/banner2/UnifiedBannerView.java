/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt here: only what
 * the ad union calls. Loads answer with a filled ad on the main looper; a shown ad reports shown, then
 * closed; express and banner ads render a plain placeholder with the word "广告".
 */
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
