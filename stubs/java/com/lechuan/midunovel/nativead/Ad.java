/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
package com.lechuan.midunovel.nativead;

import android.app.Activity;

import standin.AdStandIn;

public class Ad {
    private AdCallBack callBack;

    public Ad(String appId, String adId) {
    }

    public void init(Activity activity, Object adView, int type, AdCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Every load succeeds here, while the SDK's load can end in onFailedToReceiveAd.
     */
    public void loadAd(Activity activity, boolean isInterstitial) {
        AdStandIn.post(callBack::onReceiveAd);
    }

    public void show() {
        AdStandIn.post(callBack::onActivityShow, callBack::onActivityClose);
    }

    public void destroy() {
    }
}
