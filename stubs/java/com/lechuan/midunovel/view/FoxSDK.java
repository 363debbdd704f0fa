/* Stand-in for the TuiYa ad SDK (com.lechuan.midunovel): see standin.AdStandIn. */
package com.lechuan.midunovel.view;

import android.app.Application;

public final class FoxSDK {
    static Application application;

    private FoxSDK() {
    }

    public static void init(Application application) {
        FoxSDK.application = application;
    }

    /** The application init was given, or null before init. */
    public static Application getApplication() {
        return application;
    }
}
