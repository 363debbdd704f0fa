/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
package com.lechuan.midunovel.nativead;

public interface AdCallBack {
    void onPrizeShow();

    void onPrizeClose();

    void onRewardShow();

    void onRewardClose();

    void onActivityShow();

    void onActivityClose();

    void onReceiveAd();

    void onFailedToReceiveAd();
}
