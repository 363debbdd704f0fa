/*
 * Stand-in for the TuiYa ad SDK (com.lechuan.midunovel), an ad service that is not rebuilt here: only
 * what the ad union and the app call. Loads answer with a filled ad on the main looper; a shown ad
 * reports shown, then closed; the game ad answers with a data bean whose URL its open call takes.
 */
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
