/*
 * Shows a non-cancelable confirmation dialog over an HBActivity after the policy alert is
 * declined. The title is filled in with the app name. The agree button only dismisses this dialog,
 * and the disagree button finishes the host activity.
 */
package com.common.walker.modules.home.alert

import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.common.walker.R
import com.prinotec.cnframework.HBActivity
import com.prinotec.cnframework.HBAlertDialog

class ConfirmDisagreePolicyAlert(val activity: HBActivity) : HBAlertDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_disagree_policy_confirm)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable, so back press or an outside tap cannot skip the two choices.
        setCancelable(false)

        val appName = activity.getString(R.string.app_name)
        findViewById<AppCompatTextView>(R.id.title).text =
            activity.getString(R.string.need_agree_terms_of_service_and_privacy_policy_title, appName)

        // Back to the policy alert beneath, which holds the agree listener.
        findViewById<AppCompatButton>(R.id.agreeButton).setOnClickListener {
            dismiss()
        }
        findViewById<AppCompatButton>(R.id.disagreeButton).setOnClickListener {
            // Declining closes the whole host activity, not just this dialog.
            activity.finish()
        }
    }
}
