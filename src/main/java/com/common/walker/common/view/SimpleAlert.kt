package com.common.walker.common.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.common.walker.R
import com.prinotec.cnframework.HBAlertDialog

/**
 * A message with a confirm button, and a cancel button when cancel text is given. Both buttons
 * close the alert; confirm runs its listener first.
 */
class SimpleAlert(context: Context, private val content: String, private val confirm: String, private val cancel: String? = null) :
    HBAlertDialog(context) {

    private var confirmListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_simple)
        findViewById<TextView>(R.id.contentTextView).text = content
        findViewById<TextView>(R.id.confirmButton).apply {
            text = confirm
            setOnClickListener {
                confirmListener?.invoke()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancelButton).apply {
            if (cancel == null) {
                visibility = View.GONE
            } else {
                text = cancel
                setOnClickListener { dismiss() }
            }
        }
    }

    fun setConfirmListener(listener: (() -> Unit)?) {
        confirmListener = listener
    }
}
