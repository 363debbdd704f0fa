/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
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
