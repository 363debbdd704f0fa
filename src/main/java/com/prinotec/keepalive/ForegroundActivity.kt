package com.prinotec.keepalive

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import java.lang.ref.WeakReference

/**
 * A one-pixel activity that PermanentService shows while the screen is off, so that the app's
 * process counts as in the foreground; it goes when the screen comes on.
 */
class ForegroundActivity : Activity() {

    companion object {
        private var shown: WeakReference<Activity>? = null

        internal fun finishShown() {
            shown?.get()?.finish()
            shown = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.START or Gravity.TOP)
        window.attributes = window.attributes.apply {
            x = 0
            y = 0
            width = 1
            height = 1
        }
        shown = WeakReference(this)
    }
}
