/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
 * here: only what the ad union calls. A load answers with a filled full-screen video on the main
 * looper; a shown video reports shown, video complete, then closed.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);
}
