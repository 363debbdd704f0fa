package com.prinotec.cnadunion.utils

import android.content.Context

object DisplayUtil {

    fun screenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    /**
     * The display's height as the app gets it, which leaves out the navigation bar.
     */
    fun screenWithOutNavigationBarHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
