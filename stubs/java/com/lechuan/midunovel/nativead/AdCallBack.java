/*
 * Stand-in for the TuiYa ad SDK (com.lechuan.midunovel), an ad service that is not rebuilt here: only
 * what the ad union and the app call. Loads answer with a filled ad on the main looper; a shown ad
 * reports shown, then closed; the game ad answers with a data bean whose URL its open call takes.
 */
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
