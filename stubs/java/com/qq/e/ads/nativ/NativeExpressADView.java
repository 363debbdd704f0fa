/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt here: only what
 * the ad union calls. Loads answer with a filled ad on the main looper; a shown ad reports shown, then
 * closed; express and banner ads render a plain placeholder with the word "广告".
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import standin.AdStandIn;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public AdData getBoundData() {
        return () -> 0;
    }

    public void render() {
        AdStandIn.post(() -> {
            removeAllViews();
            addView(AdStandIn.placeholder(getContext()));
            listener.onRenderSuccess(this);
        }, () -> listener.onADExposure(this));
    }

    public void destroy() {
        removeAllViews();
    }
}
