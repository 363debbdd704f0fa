/*
 * Shows a full-width dialog that reports the fragments gained as "X" plus incFragment, with a
 * close button and a continue button. When the coins express placement is enabled, onCreate starts
 * an ad load, and the loaded ad is shown in adContainer only while the dialog is still showing.
 * The ad is kept in expressAd so the dismiss listener can release it. Load, click, fail and view
 * events are logged to analytics.
 */
package com.common.walker.modules.luckdraw

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.common.walker.Constants
import com.common.walker.R
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import kotlinx.android.synthetic.main.alert_get_fragment_succeed.*

class GetFragmentSucceedAlert(
    context: Context,
    val incFragment: String,
    val continueString: String? = null,
    val continueListener: (() -> Unit)? = null
) : HBAlertDialog(context) {

    companion object {
        const val TAG = "GetFragmentSucceedAlert"
    }

    // Set only once an ad is shown. It stays null if loading fails or the placement is disabled,
    // so the release on dismiss does nothing then.
    private var expressAd: HBExpressAd? = null

    private fun loadExpressAd() {
        // Width is the screen width minus 24dp on each side, turned into dp. For example, if dp2Px
        // gives 72px for 24dp, a 1080px screen leaves 936px before px2Dp.
        val adWidth = HBDisplayUtil.px2Dp(context, HBDisplayUtil.screenWidth(context) - 2 * HBDisplayUtil.dp2Px(context, 24f))
        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "load")
        // The dialog must have an owner activity before onCreate runs; otherwise the !! throws.
        HBExpressAdManager.loadAd(ownerActivity!!, Constants.adPlacementExpressGetCoins, object: HBAdLoadListener<HBExpressAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")
                HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "ad_failed")
            }

            override fun onSucceed(ad: HBExpressAd) {
                // An ad that arrives after the dialog closed is released, not shown.
                if (!isShowing) return ad.release()
                // Clears whatever the container already holds before the new ad view is added.
                adContainer.removeAllViews()

                expressAd = ad
                expressAd?.show(adContainer, object: HBExpressAdListener {
                    override fun onAdClicked() {
                        Log.d(TAG, "广告被点击")
                        // Each ad event is logged twice, once under the vendor's own name and once
                        // under the shared "ad" category.
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementExpressGetCoins, "clicked")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "clicked")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "message: $message")
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementExpressGetCoins, "failed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "failed")
                    }

                    override fun onAdViewed() {
                        // The divider appears only after the ad is actually displayed, not when it
                        // loads.
                        divisionLine.visibility = View.VISIBLE
                        Log.d(TAG, "广告展示")
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementExpressGetCoins, "viewed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "viewed")
                    }

                }, ownerActivity)
            }
        }, HBAdParams(adWidth, 0f))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window width is set to the full screen width.
        window?.attributes = window?.attributes?.apply {
            width = HBDisplayUtil.screenWidth(context)
        }
        setContentView(R.layout.alert_get_fragment_succeed)

        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementExpressGetCoins)) {
            loadExpressAd()
        }

        incFragmentTextView.text = "X$incFragment"
        closeButton.setOnClickListener { dismiss() }
        // When continueString is null, the button keeps its text from the layout.
        continueString?.let {
            continueButton.text = continueString
        }
        // The callback runs before the dialog closes, and the dialog closes even when there is no
        // callback.
        continueButton.setOnClickListener {
            continueListener?.invoke()
            dismiss()
        }
        setAntiLeakOnDismissListener {
            expressAd?.release()
        }

        HBAnalytics.logEvent(context, "get_fragment_succeed", "alert", "viewed")
    }

}
