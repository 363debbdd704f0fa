/*
 * Full-width, non-cancelable dialog shown when a coin exchange hits a limit, offering to continue
 * by watching a video. The LimitType chooses the title, description and confirm text. Confirm runs
 * the listener set through setConfirmButtonClickedListener and then dismisses, while close and
 * give up only dismiss. Each button click and the initial display is logged through HBAnalytics
 * under one page name, together with the limit type. A looping scale animation on the confirm
 * button starts in onCreate and is cancelled by the dismiss listener.
 */
package com.common.walker.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.modules.home.GetCoinsLimitHelper
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil

/**
 * Event names passed to HBAnalytics.logEvent after the page name and limit type; the page-viewed
 * event uses an inline string instead.
 */
private const val EVENT_TYPE_CLOSE_BUTTON_CLICKED = "close_button_clicked"

private const val EVENT_TYPE_GIVE_UP_BUTTON_CLICKED = "give_up_button_clicked"

private const val EVENT_TYPE_CONFIRM_BUTTON_CLICKED = "confirm_button_clicked"

private const val EVENT_VAR_PAGE_NAME = "get_coins_limit_alert"

class GetCoinsLimitAlert(context: Context, private val limitType: LimitType, private val coins: Int) : HBAlertDialog(context) {

    /**
     * Invoked by the confirm button before dismissal; when null, confirm only dismisses.
     */
    var listener: (() -> Unit) ?= null

    private var confirmButtonScaleAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The attributes are read, widened to the screen width and assigned back so that the
        // window applies the new width.
        val params = window?.attributes
        params?.width = HBDisplayUtil.screenWidth(context)
        window?.attributes = params
        setContentView(R.layout.alert_get_coins_limit)

        when(limitType) {
            LimitType.STEPS_LIMIT -> {
                findViewById<TextView>(R.id.titleTextView).text = "步数兑换超过限额"
                findViewById<TextView>(R.id.descTextView).text = "需要观看视频才能继续兑换"
                findViewById<Button>(R.id.confirmButton).text = "看视频兑换${coins}金币"
            }
            LimitType.RANDOM_COINS_LIMIT -> {
                findViewById<TextView>(R.id.titleTextView).text = "随机金币兑换超过限额"
                // The limit shown here comes from GetCoinsLimitHelper when the dialog is built;
                // coins is not used in this branch.
                findViewById<TextView>(R.id.descTextView).text = "当天领取随机金币超过${GetCoinsLimitHelper.getRandomCoinsCountLimit()}，需要看视频才能继续兑换"
                findViewById<Button>(R.id.confirmButton).text = "看视频继续兑换"
            }
        }

        window?.setDimAmount(1f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()

            HBAnalytics.logEvent(context, EVENT_VAR_PAGE_NAME, limitType.toString(), EVENT_TYPE_CLOSE_BUTTON_CLICKED)
        }
        findViewById<Button>(R.id.giveUpButton).setOnClickListener {
            dismiss()

            HBAnalytics.logEvent(context, EVENT_VAR_PAGE_NAME, limitType.toString(), EVENT_TYPE_GIVE_UP_BUTTON_CLICKED)
        }
        // The listener runs first, so the dismiss listener cancels the animator only after the
        // callback returns.
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            listener?.invoke()
            dismiss()

            HBAnalytics.logEvent(context, EVENT_VAR_PAGE_NAME, limitType.toString(), EVENT_TYPE_CONFIRM_BUTTON_CLICKED)
        }
        // Scales the confirm button from 1 to 1.1 and back, each half taking 800 ms, without end
        // until cancelled on dismiss.
        confirmButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            addUpdateListener {
                findViewById<Button>(R.id.confirmButton).scaleX = it.animatedValue as Float
                findViewById<Button>(R.id.confirmButton).scaleY = it.animatedValue as Float
            }
            start()
        }
        setOnDismissListener {
            confirmButtonScaleAnimator?.cancel()
        }

        findViewById<TextView>(R.id.totalCoinsTextView).text = UserInfoManager.coins.toString()
        findViewById<TextView>(R.id.moneyTextView).text = UserInfoManager.money

        // limitType.toString() logs the enum constant name, such as STEPS_LIMIT, not its type
        // string.
        HBAnalytics.logEvent(context, EVENT_VAR_PAGE_NAME, limitType.toString(), "page_viewed")
    }

    fun setConfirmButtonClickedListener(listener: () -> Unit) {
        this.listener = listener
    }

    enum class LimitType(val type: String) {

        STEPS_LIMIT("Step"),

        RANDOM_COINS_LIMIT("Random");
    }
}
