/*
 * Shows a full-width red packet dialog. Tapping the background image closes it and then reports
 * true to the listener registered through setOnClickListener.
 */
package com.common.walker.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import com.common.walker.R
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil

class RedPacketAlert(context: Context) : HBAlertDialog(context) {

    private var listener: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attributes = window?.attributes
        // Widens the window to the full screen width before the content is inflated.
        attributes?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = attributes
        setContentView(R.layout.alert_red_packet)
        findViewById<ImageView>(R.id.alertBg).setOnClickListener {
            dismiss()
            // Runs after dismiss, and true is the only value this dialog ever passes.
            listener?.invoke(true)
        }
    }


    fun setOnClickListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }
}
