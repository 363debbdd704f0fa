/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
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

    /**
     * Here the ECPM is always 0, while the SDK reports the ad's own value.
     */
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
