/*
 * Stand-in for the MSA OAID SDK's loader (com.bun.miitmdid), a vendor library no registry serves.
 * The stand-in has nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
