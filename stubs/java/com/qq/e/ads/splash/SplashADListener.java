/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADLoaded(long expireTimestamp);

    void onADExposure();

    void onADClicked();

    void onADDismissed();

    void onNoAD(AdError adError);
}
