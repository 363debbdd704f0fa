/*
 * Dialog for a double-coins mode choice, with optional confirm and cancel callbacks. closeMode
 * picks the behaviour. When true, a cancel button is shown and wired, and the confirm button gets
 * a fixed width. When false, only confirm is wired. Each callback runs before the dialog
 * dismisses, and the close button dismisses without calling either one.
 */
package com.common.walker.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.common.walker.R
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDisplayUtil

class DoubleCoinsModeAlert(
    context: Context,
    private val closeMode: Boolean,
    private val confirmListener: (() -> Unit) ?= null,
    private val cancelListener: (() -> Unit) ?= null
) : HBAlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_double_coins_mode)
        findViewById<View>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        // Without closeMode, the cancel button keeps its layout visibility and gets no listener.
        if (closeMode) {
            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                confirmListener?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.cancelButton).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cancelButton).setOnClickListener {
                cancelListener?.invoke()
                dismiss()
            }
            (findViewById<TextView>(R.id.confirmButton).layoutParams as ConstraintLayout.LayoutParams).apply {
                // 120 dp is converted to pixels for the current display density.
                width = HBDisplayUtil.dp2Px(context, 120f).toInt()
            }
            (findViewById<TextView>(R.id.confirmButton).layoutParams as ConstraintLayout.LayoutParams).apply {
                width = HBDisplayUtil.dp2Px(context, 120f).toInt()
            }
        } else {
            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                confirmListener?.invoke()
                dismiss()
            }
        }
    }
}
