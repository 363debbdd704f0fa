/*
 * Shows a dialog that cannot be cancelled and asks the user to accept the terms of service and
 * privacy policy, with the app name filled into each explanation text. The two link texts open
 * GeneralWebViewActivity on pages bundled in the app's assets. Disagree stacks a confirmation
 * alert on top of this dialog. Agree runs the callback, stores the agreement, starts the
 * permission requests and closes the dialog. Every action logs a "guide"/"policy" analytics event.
 */
package com.common.walker.modules.home.alert

import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.common.walker.R
import com.common.walker.common.SingleTopIntent
import com.common.walker.modules.me.GeneralWebViewActivity
import com.common.walker.modules.permission.PermissionManager
import com.prinotec.cnframework.HBActivity
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV

class PolicyAlert(private val activity: HBActivity) : HBAlertDialog(activity) {

    /**
     * Runs first on agree, before the flag is stored and permissions are requested; when null the
     * agree path still completes.
     */
    var agreeListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_terms_of_service_and_privacy_policy)
        // A transparent window background lets the layout's own background shape be the visible
        // edge.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back press and outside taps do nothing, so the dialog closes only through the agree
        // button.
        setCancelable(false)

        val appName = activity.getString(R.string.app_name)
        findViewById<AppCompatTextView>(R.id.explanation).text =
            activity.getString(R.string.terms_of_service_and_privacy_policy_explanation_desc, appName)
        findViewById<AppCompatTextView>(R.id.permissionExplanationDesc).text =
            activity.getString(R.string.important_permission_explanation_desc, appName)
        findViewById<AppCompatTextView>(R.id.locationPermissionExplanation).text =
            activity.getString(R.string.location_permission_explanation_content, appName)
        findViewById<AppCompatTextView>(R.id.storagePermissionExplanation).text =
            activity.getString(R.string.storage_permission_explanation_content, appName)

        findViewById<AppCompatTextView>(R.id.termsOfServiceTextView).setOnClickListener {
            // SingleTopIntent is built with the dialog's context; the title and URL extras tell
            // the web page screen what to show.
            val intent = SingleTopIntent(context, GeneralWebViewActivity::class.java).apply {
                putExtra("EXTRA_KEY_TITLE", context.getString(R.string.terms_of_service))
                putExtra("EXTRA_KEY_URL", "file:///android_asset/protocol.html")
            }
            context.startActivity(intent)
            HBAnalytics.logEvent(context, "guide", "policy", "terms_of_service_clicked")
        }
        findViewById<AppCompatTextView>(R.id.privacyPolicyTextView).setOnClickListener {
            val intent = SingleTopIntent(context, GeneralWebViewActivity::class.java).apply {
                putExtra("EXTRA_KEY_TITLE", context.getString(R.string.privacy_policy))
                putExtra("EXTRA_KEY_URL", "file:///android_asset/service.html")
            }
            context.startActivity(intent)
            HBAnalytics.logEvent(context, "guide", "policy", "privacy_policy_clicked")
        }
        findViewById<AppCompatButton>(R.id.disagreeButton).setOnClickListener {
            // Ask for confirmation before the user disagrees
            val confirmDisagreePolicyAlert = ConfirmDisagreePolicyAlert(activity)
            // This dialog is not dismissed here, so it stays underneath and is visible again if
            // the confirmation is backed out of.
            activity.showDialog(confirmDisagreePolicyAlert)

            HBAnalytics.logEvent(context, "guide", "policy", "disagree")
        }
        findViewById<AppCompatButton>(R.id.agreeButton).setOnClickListener {
            agreeListener?.invoke()

            // Stores the agreement as a boolean in HBMMKV, so the choice outlives this dialog.
            HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", true)

            // Permission requests go through the host activity rather than the dialog, and are
            // made before dismissing.
            PermissionManager.tryToRequestPermission(activity)
            dismiss()

            HBAnalytics.logEvent(context, "guide", "policy", "agree")
        }
    }

}
