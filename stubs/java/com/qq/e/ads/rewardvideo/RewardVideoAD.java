/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import standin.AdStandIn;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.post(listener::onADLoad);
    }

    /**
     * Here each show reaches onReward without being watched, while the SDK rewards only completed
     * views.
     */
    public void showAD(Activity activity) {
        AdStandIn.post(listener::onADShow, listener::onVideoComplete, listener::onReward, listener::onADClose);
    }
}
