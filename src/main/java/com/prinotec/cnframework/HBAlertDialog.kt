package com.prinotec.cnframework

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

/**
 * The base of the app's alerts: a dialog with no title and a clear window, so the alert's own
 * layout is all that shows.
 */
open class HBAlertDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Runs the listener once the dialog is dismissed, for releasing what the dialog started
     * (animators, timers, ads).
     */
    fun setAntiLeakOnDismissListener(listener: () -> Unit) {
        setOnDismissListener { listener() }
    }
}
