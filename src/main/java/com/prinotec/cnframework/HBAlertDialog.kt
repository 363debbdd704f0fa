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

    private var antiLeakOnDismissListener: (() -> Unit)? = null

    /**
     * Runs the listener when the dialog goes away. It is kept in a field, not in the Message that
     * setOnDismissListener leaves with the window's handler, so no Message outlives the dialog
     * holding it.
     */
    fun setAntiLeakOnDismissListener(listener: () -> Unit) {
        antiLeakOnDismissListener = listener
    }

    override fun onStop() {
        super.onStop()
        antiLeakOnDismissListener?.invoke()
    }
}
