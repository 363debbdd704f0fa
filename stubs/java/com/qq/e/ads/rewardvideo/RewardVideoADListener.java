/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt here: only what
 * the ad union calls. Loads answer with a filled ad on the main looper; a shown ad reports shown, then
 * closed; express and banner ads render a plain placeholder with the word "广告".
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onADShow();

    void onADClick();

    void onVideoComplete();

    void onReward();

    void onADClose();

    void onError(AdError adError);
}
