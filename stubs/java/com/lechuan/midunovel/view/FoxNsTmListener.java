/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
package com.lechuan.midunovel.view;

public interface FoxNsTmListener {
    void onReceiveAd(String result);

    void onFailedToReceiveAd();

    void onAdActivityClose(String data);
}
