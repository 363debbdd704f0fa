/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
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
        // After init, every load succeeds here, while the SDK's load can also fail or time out.
        AdStandIn.post(listener::onReceiveAd,
                () -> listener.splashAdSuccess(new FoxSplashAd(FoxSDK.getApplication(), listener)));
    }
}
