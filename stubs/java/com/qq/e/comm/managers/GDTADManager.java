/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), an ad service that is not rebuilt here: only what
 * the ad union calls. Loads answer with a filled ad on the main looper; a shown ad reports shown, then
 * closed; express and banner ads render a plain placeholder with the word "广告".
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        return true;
    }
}
