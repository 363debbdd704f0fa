/*
 * Stand-in for the TuiYa ad SDK (com.lechuan.midunovel), an ad service that is not rebuilt here: only
 * what the ad union and the app call. Loads answer with a filled ad on the main looper; a shown ad
 * reports shown, then closed; the game ad answers with a data bean whose URL its open call takes.
 */
package com.lechuan.midunovel.view.holder;

import com.lechuan.midunovel.view.FoxSDK;

import standin.AdStandIn;

public class FoxNativeSplashHolder {

    public interface LoadSplashAdListener {
        void onAdActivityClose(String data);

        void onAdClick();

        void onAdExposure();

        void onCloseClick();

        void onError(String errorBody);

        void onFailedToReceiveAd();

        void onLoadFailed();

        void onReceiveAd();

        void onTimeOut();

        void splashAdSuccess(FoxSplashAd foxSplashAd);
    }

    /** Fails to receive an ad until FoxSDK.init has run. */
    public void loadSplashAd(int slotId, LoadSplashAdListener listener) {
        if (FoxSDK.getApplication() == null) {
            AdStandIn.post(listener::onFailedToReceiveAd);
            return;
        }
        AdStandIn.post(listener::onReceiveAd,
                () -> listener.splashAdSuccess(new FoxSplashAd(FoxSDK.getApplication(), listener)));
    }
}
