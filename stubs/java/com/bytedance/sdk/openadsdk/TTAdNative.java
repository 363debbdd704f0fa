/* Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk): see standin.AdStandIn. */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);
}
