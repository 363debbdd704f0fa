/*
 * Stand-in for ImmersionBar (com.gyf.barlibrary 2.3.0), which no registry here serves: only the
 * calls the app makes. It sets the status bar text dark or light through the window's
 * system-UI flags (API 23 and up).
 */
package com.gyf.barlibrary

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment

class ImmersionBar private constructor(private val activity: Activity) {

    private var darkFont = false

    fun statusBarDarkFont(darkFont: Boolean): ImmersionBar {
        this.darkFont = darkFont
        return this
    }

    fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (darkFont) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)

        @JvmStatic
        fun with(fragment: Fragment) = ImmersionBar(fragment.requireActivity())
    }
}
