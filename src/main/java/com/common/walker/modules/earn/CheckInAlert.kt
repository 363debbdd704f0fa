/*
 * Shows a dialog with the check-in result: days signed, coins earned, and the user's coin and
 * money balances. It can also hold an express ad and a pulsing "double coins" button. onCreate
 * builds everything. The ad loads only when its placement is enabled, and the button appears only
 * when both the constructor flag and the reward-video placement allow it; otherwise it is removed.
 * Callers register the close and double callbacks, and either button dismisses the dialog. The
 * dismiss listener cancels the pulse and releases any ad shown, so neither outlives the dialog.
 */
package com.common.walker.modules.earn

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.common.walker.Constants
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil

import java.text.DecimalFormat

class CheckInAlert(context: Context, private val checkInfo: CheckInfo, private val signDays: Int, private val doubleCoinsEnable: Boolean) : HBAlertDialog(context) {
    companion object {
        const val TAG = "CheckInAlert"
    }

    /**
     * Set only when a loaded ad is actually shown; it is released when the dialog is dismissed.
     */
    private var expressAd: HBExpressAd? = null

    /**
     * Both stay null until their setters run, and a tap with no callback set just dismisses the
     * dialog.
     */
    private var closeButtonClickedListener: (() -> Unit)? = null
    private var doubleCoinButtonClickedListener: (() -> Unit)? = null

    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null

    private fun loadExpressAd() {
        // The ad width is the screen width minus a 24dp margin on each side, converted back to dp.
        // For example, a 1080px screen at density 3 gives 1080 − 144 = 936px, which is 312dp.
        val adWidth = HBDisplayUtil.px2Dp(context, HBDisplayUtil.screenWidth(context) - 2 * HBDisplayUtil.dp2Px(context, 24f))
        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressCheckIn, "load")
        // Requires an owner activity before onCreate, because the !! throws when it is null.
        HBExpressAdManager.loadAd(ownerActivity!!, Constants.adPlacementExpressCheckIn, object : HBAdLoadListener<HBExpressAd> {
            override fun onSucceed(ad: HBExpressAd) {
                // An ad that arrives after the dialog closed is released, not shown.
                if (!isShowing) return ad.release()
                // The container is cleared so that only this ad's view ends up inside it.
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                this@CheckInAlert.expressAd = ad
                ad.show(findViewById(R.id.adContainer), object : HBExpressAdListener {
                    override fun onAdViewed() {
                        // The divider appears only once the ad has really been viewed, not when it
                        // loads.
                        findViewById<View>(R.id.divisionLine).visibility = View.VISIBLE
                        Log.d(TAG, "广告展示")

                        // Each ad event is logged twice: once under the vendor-specific category
                        // and once under the aggregate "ad" category.
                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementExpressCheckIn, "viewed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressCheckIn, "viewed")
                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "广告被点击")

                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementExpressCheckIn, "clicked")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressCheckIn, "clicked")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "message: $message")

                        HBAnalytics.logEvent(context, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementExpressCheckIn, "failed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressCheckIn, "failed")
                    }

                }, ownerActivity)
            }

            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")

                // A load failure has no ad to name a vendor from, so only the aggregate category
                // is logged.
                HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressCheckIn, "ad_failed")
            }

        }, HBAdParams(adWidth, 0F))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apply returns the attributes with the width set to the full screen width, and also
        // writes them back so the window picks up the change.
        window?.attributes.apply {
            this?.width = HBDisplayUtil.screenWidth(context)
        }.also { lp ->
            window?.attributes = lp
        }

        setContentView(R.layout.alert_check_in)

        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementExpressCheckIn)) {
            loadExpressAd()
        }

        findViewById<TextView>(R.id.getMoney).text = "已签到" + signDays + "天, 获得"
        findViewById<TextView>(R.id.getMoneyCoins).text = "${checkInfo.coins}金币"

        // Groups thousands, so 12345 coins display as "12,345".
        val numberFormat = DecimalFormat("#,###")
        findViewById<TextView>(R.id.coinCountTextView).text = "${numberFormat.format(UserInfoManager.coins)}"
        findViewById<TextView>(R.id.currentMoneyTextView).text = "${UserInfoManager.money}元"

        // The callback runs before dismiss, while the dialog is still showing.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            closeButtonClickedListener?.invoke()
            dismiss()
        }

        if (doubleCoinsEnable && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            findViewById<Button>(R.id.doubleCoinButton).setOnClickListener {
                // Unlike the close button, this one dismisses first and then invokes the callback.
                this@CheckInAlert.dismiss()
                doubleCoinButtonClickedListener?.invoke()
                HBAnalytics.logEvent(context, "check_in", "alert", "double_coin_button_clicked")
            }

            // Pulses the button's scale between 1.0 and 1.1, reversing every 800ms until the
            // dismiss listener cancels it.
            doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1F, 1.1F)
            doubleCoinButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
            doubleCoinButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
            doubleCoinButtonScaleAnimator?.duration = 800
            doubleCoinButtonScaleAnimator?.addUpdateListener { animation ->
                findViewById<Button>(R.id.doubleCoinButton).scaleX = animation.animatedValue as Float
                findViewById<Button>(R.id.doubleCoinButton).scaleY = animation.animatedValue as Float
            }
            doubleCoinButtonScaleAnimator?.start()
        } else {
            findViewById<Button>(R.id.doubleCoinButton).visibility = View.GONE
        }

        // Cleanup happens on any dismissal, including the button paths, so the infinite animator
        // and a shown ad never outlive the dialog.
        setAntiLeakOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()

            expressAd?.release()
        }

        HBAnalytics.logEvent(context, "check_in", "alert", "viewed")
    }

    /**
     * Takes effect for taps made after it is called, and a later call replaces the earlier
     * callback.
     */
    fun setCloseButtonClickedListener(listener: () -> Unit) {
        closeButtonClickedListener = listener
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        doubleCoinButtonClickedListener = listener
    }
}
