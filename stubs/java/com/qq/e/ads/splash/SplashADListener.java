/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt here: only what
 * the ad union calls. Loads answer with a filled ad on the main looper; a shown ad reports shown, then
 * closed; express and banner ads render a plain placeholder with the word "广告".
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADLoaded(long expireTimestamp);

    void onADExposure();

    void onADClicked();

    void onADDismissed();

    void onNoAD(AdError adError);
}
