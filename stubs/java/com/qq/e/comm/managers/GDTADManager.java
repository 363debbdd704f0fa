/* Stand-in for the Tencent GDT ad SDK (com.qq.e): see standin.AdStandIn. */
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
