/*
 * Shows a full-width reward dialog after the user gains coins: it displays the amount gained, the
 * user's totals and an optional express ad, and animates a rotating shine. A countdown timer keeps
 * the close button locked and the dialog non-cancelable for about three seconds. The confirm
 * button has two modes. It either fires the double-coins callback or behaves like close, depending
 * on the constructor flag and whether the reward-video placement is enabled. Callers should
 * register both click callbacks before the user can tap. The dismiss listener stops every animator
 * and the timer.
 */
package com.common.walker.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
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
import kotlinx.android.synthetic.main.alert_get_coins_success.*

class GetCoinsSuccessAlert(context: Context, val coins: Int, private val doubleCoinsEnable: Boolean) : HBAlertDialog(context) {

    companion object {
        const val TAG = "GetCoinSuccessAlert"
    }

    // Holds the loaded ad after a successful load and stays null otherwise.
    var expressAd: HBExpressAd? = null

    // Both callbacks are optional. If one is unset, its button only dismisses the dialog.
    private var closeButtonClickedListener: (() -> Unit)? = null
    private var doubleCoinButtonClickedListener: (() -> Unit)? = null

    // Shows a countdown on the close button and enables it once finished
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onFinish() {
            closeButton.text = null
            closeButton.isClickable = true
            closeButton.setBackgroundResource(R.drawable.ic_alert_close)
            setCancelable(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            // The integer division plus one rounds up. At 2999 ms it shows 3, at 1500 ms it shows
            // 2 and at 500 ms it shows 1, so "0" never appears before onFinish clears the text.
            closeButton.text = ((millisUntilFinished / 1000) + 1).toString()
        }
    }

    private var shineBgRotateAnimator: ValueAnimator? = null
    private var doubleCoinsButtonScaleAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attributes = window?.attributes
        attributes?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = attributes
        // The layout must be set before the synthetic view references below and in loadExpressAd
        // are touched.
        setContentView(R.layout.alert_get_coins_success)

        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementExpressGetCoins)) {
            // The ad callbacks run later, after the content view is in place.
            loadExpressAd()
        }

        window?.setDimAmount(1f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // This stays false until the timer's onFinish, so back press and outside taps are ignored
        // during the countdown.
        setCancelable(false)

        coinsTextView.text = coins.toString()
        totalCoinsTextView.text = UserInfoManager.coins.toString()
        moneyTextView.text = UserInfoManager.money

        closeButton.setOnClickListener {
            closeButtonClickedListener?.invoke()
            this.dismiss()
        }
        // This is set after the listener is attached, so taps are ignored until the timer
        // re-enables clicks.
        closeButton.isClickable = false


        shineBgRotateAnimator = ValueAnimator.ofFloat(0f, 360f)
        // -1 repeats forever. Going from 0 to 360 degrees linearly over 6000 ms gives one full
        // turn every six seconds.
        shineBgRotateAnimator?.repeatCount = -1
        shineBgRotateAnimator?.repeatMode = ValueAnimator.RESTART
        shineBgRotateAnimator?.interpolator = LinearInterpolator()
        shineBgRotateAnimator?.duration = 6000
        shineBgRotateAnimator?.addUpdateListener { animator -> sunLight.rotation = animator.animatedValue as Float }
        shineBgRotateAnimator?.start()

        if (doubleCoinsEnable && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
            // The button pulses between 100% and 110% scale. REVERSE makes each 800 ms leg swing
            // back and forth.
            doubleCoinsButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f)
            doubleCoinsButtonScaleAnimator?.repeatCount = -1
            doubleCoinsButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
            doubleCoinsButtonScaleAnimator?.duration = 800
            doubleCoinsButtonScaleAnimator?.addUpdateListener { animator ->
                confirmButton.scaleX = animator.animatedValue as Float
                confirmButton.scaleY = animator.animatedValue as Float
            }
            doubleCoinsButtonScaleAnimator?.start()

            confirmButton.setBackgroundResource(R.drawable.bg_button_yellow)
            confirmButton.setOnClickListener {
                // The dialog dismisses before the doubling callback runs, while the close path
                // below invokes its callback first.
                this.dismiss()
                doubleCoinButtonClickedListener?.invoke()
            }
            confirmButton.setTextColor(context.resources.getColor(R.color.text_color_brown))
            confirmButton.text = "金币翻倍"
        } else {
            confirmButton.setBackgroundResource(R.drawable.bg_button_green)
            confirmButton.setOnClickListener {
                closeButtonClickedListener?.invoke()
                this.dismiss()
            }
            confirmButton.setTextColor(context.resources.getColor(R.color.white))
            confirmButton.text = "我知道了"
        }

        // All animators and the timer are cancelled here so none of them keep updating views after
        // the dialog is gone.
        setAntiLeakOnDismissListener {
            doubleCoinsButtonScaleAnimator?.cancel()
            shineBgRotateAnimator?.cancel()
            rainbowFrameView.stopAnimation()
            timer.cancel()
        }

        timer.start()

        HBAnalytics.logEvent(context, "get_coin_success_alert", "page_viewed")
    }

    private fun loadExpressAd() {
        Log.d(TAG, "开始加载广告")
        // The ad spans the screen minus 24 dp on each side, converted back to dp. For example, a
        // 1080 px screen at density 3 gives 1080 − 144 = 936 px, which is 312 dp.
        val adWidth = HBDisplayUtil.px2Dp(context, HBDisplayUtil.screenWidth(context) - 2 * HBDisplayUtil.dp2Px(context, 24f))
        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "load")
        // ownerActivity must already be set, or the non-null assertion throws when this placement
        // is enabled.
        HBExpressAdManager.loadAd(ownerActivity!!, Constants.adPlacementExpressGetCoins, object : HBAdLoadListener<HBExpressAd> {
            override fun onSucceed(ad: HBExpressAd) {
                // Any earlier ad view is cleared, and the rainbow frame is revealed only once an
                // ad actually arrives.
                adContainer.removeAllViews()
                rainbowFrameView.visibility = View.VISIBLE
                expressAd = ad
                expressAd?.show(adContainer, object : HBExpressAdListener {
                    override fun onAdViewed() {
                        Log.d(TAG, "广告展示")
                        // Each event is logged twice, once under the vendor-specific name and once
                        // under the generic "ad" name.
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementExpressGetCoins, "viewed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "viewed")
                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "广告被点击")
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementExpressGetCoins, "clicked")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "clicked")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "message: $message")
                        HBAnalytics.logEvent(context, "ad_${ad.adInfo.adVendorTypeName}", Constants.adPlacementExpressGetCoins, "failed")
                        HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "failed")
                    }
                }, ownerActivity)
            }

            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")
                HBAnalytics.logEvent(context, "ad", Constants.adPlacementExpressGetCoins, "failed")
            }
        }, HBAdParams(adWidth.toFloat(), 0f))
    }

    // The last registered listener replaces any earlier one. It is shared by the close button and
    // the plain confirm mode.
    fun setCloseButtonClickedListener(listener: () -> Unit) {
        this.closeButtonClickedListener = listener
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        this.doubleCoinButtonClickedListener = listener
    }
}
