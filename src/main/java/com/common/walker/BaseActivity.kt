package com.common.walker

import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnframework.HBActivity

/**
 * The base of the app's activities. Each one sets its status bar on creation: dark text by
 * default, and an activity with a dark header overrides setStatusBarColor.
 */
open class BaseActivity : HBActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
    }

    open fun setStatusBarColor() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }
}
