/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onADClicked();

    void onADExposure();

    void onADReceive();

    void onNoAD(AdError adError);

    void onADOpenOverlay();

    void onADCloseOverlay();

    void onADLeftApplication();

    void onADClosed();
}
