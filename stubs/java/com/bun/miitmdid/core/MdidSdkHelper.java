/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), a vendor library no registry serves: it
 * reports that the device supports no OAID, with no supplier, and returns a non-zero result.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 1;
    }
}
