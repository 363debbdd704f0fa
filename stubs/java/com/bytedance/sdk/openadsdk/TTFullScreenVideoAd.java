/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt
 * here: only what the ad union calls. A load answers with a filled full-screen video on the main
 * looper; a shown video reports shown, video complete, then closed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);
}
