/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
 * here: only what the ad union calls. A load answers with a filled full-screen video on the main
 * looper; a shown video reports shown, video complete, then closed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import standin.AdStandIn;

public class TTAdManager {

    TTAdManager() {
    }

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
