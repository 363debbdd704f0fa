/* Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk): see standin.AdStandIn. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import standin.AdStandIn;

public class TTAdManager {

    TTAdManager() {
    }

    /**
     * Here every load succeeds and onError is never called, although the SDK's loads can fail.
     */
    public TTAdNative createAdNative(Context context) {
        return (adSlot, listener) -> AdStandIn.post(() -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd() {
            private FullScreenVideoAdInteractionListener interactionListener;

            @Override
            public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
                interactionListener = listener;
            }

            @Override
            public void showFullScreenVideoAd(Activity activity) {
                AdStandIn.post(() -> interactionListener.onAdShow(), () -> interactionListener.onVideoComplete(),
                        () -> interactionListener.onAdClose());
            }
        }), listener::onFullScreenVideoCached);
    }
}
