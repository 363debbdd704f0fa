/*
 * Runs a lottery wheel screen with eight prize cells. It fetches each cell's prize, the remaining
 * draw count and a cooldown from the server, then walks a highlight around the cells with delayed
 * handler messages. When the highlight reaches the cell the server chose, it shows the won coins
 * or fragments in a dialog. A click on the draw button does one of three things: starts a spin,
 * plays a reward video to earn a draw, or explains why neither is possible. After a prize, a
 * watched video, a finished countdown or an event, getLuckDrawInfo rebuilds the button state. The
 * same handler rotates a banner of winner texts, and onDestroyView releases the handler, timer,
 * pulse animator, event bus registration and ad.
 */
package com.common.walker.modules.luckdraw

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.HuaweiFragmentChangedEvent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.request.BaseCallback
import com.common.walker.request.LuckDrawRequestHelper
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.gyf.barlibrary.ImmersionBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.prinotec.cnframework.utils.HBHandler

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * The host must be a MainActivity, because onAttach casts to it. The fragment passes itself to its
 * own HBHandler as the IHandler, and handleMessage below processes both message codes.
 */
class LuckDrawFragment : Fragment(), HBHandler.IHandler {
    companion object {
        private const val TAG = "LuckDrawFragment"

        /**
         * Message codes for the two handler loops: each spin step is one message, and each banner
         * rotation is one message. onDestroyView clears both at once by removing all of the
         * handler's messages.
         */
        private const val MESSAGE_START_LUCK_DRAW_ANIM = 1024
        private const val MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP = 1025

        /**
         * A spin moves the highlight one cell every 100 ms, and the banner switches text every
         * 2000 ms.
         */
        private const val DURATION_LUCK_DRAW_ANIM = 100L
        private const val DURATION_LUCK_DRAW_WINNER_INFO_LOOP = 2000L

        /**
         * Prize type codes as they come in the server's "type" field. The same codes are used in
         * the info list and in the reward reply.
         */
        private const val LUCK_DRAW_TYPE_COINS = 1
        private const val LUCK_DRAW_TYPE_FRAGMENT = 2
    }

    private lateinit var activity: MainActivity

    /**
     * Set from lotteryCount in getLuckDrawInfo. A click starts a spin only while this is above
     * zero.
     */
    private var canLuckDrawCount: Int = 0 // 可以抽奖的次数

    /**
     * Kept so that onDestroyView can release the ad that was shown.
     */
    private var expressAd: HBExpressAd? = null

    /**
     * Parallel lists filled by initLuckDrawList. Index i in each list is wheel cell i, eight cells
     * in all, and both the spin and the prize drawing rely on that order.
     */
    private val luckDrawImageViewList: MutableList<ImageView> = mutableListOf()
    private val luckDrawTextViewList: MutableList<TextView> = mutableListOf()
    private val selectedLuckDrawLayoutList: MutableList<View> = mutableListOf()

    /**
     * Banner texts from the winner request. The rotation loop indexes into this list and wraps
     * around at the end.
     */
    private val luckDrawWinnerList: MutableList<String> = mutableListOf()

    /**
     * Last parsed prize list. It is read only while drawing the cell images and labels.
     */
    private val luckDrawList: MutableList<LuckDrawData> = mutableListOf()

    /**
     * -1 means no stop cell is known yet, so the spin keeps going. A value of 0..7 is the cell to
     * stop on. After a stop the field keeps that cell, and the next startLuckDrawAnim uses it as
     * the starting point.
     */
    private var luckDrawPosition: Int = -1
    /**
     * Prize of the draw in progress. It is held until the highlight stops, then shown and reset to
     * 0 and "0".
     */
    private var incCoins: Int = 0
    private var incFragment: String = "0"
    /**
     * Only one countdown runs at a time, because getLuckDrawInfo cancels the old timer before
     * creating a new one.
     */
    private var timer: CountDownTimer? = null

    /**
     * Button pulse animator; it is null whenever the pulse is stopped.
     */
    private var luckDrawButtonAnim: ValueAnimator? = null

    /**
     * Seconds left before a video may earn a new draw. At 0 or less, the button offers the video
     * instead of a countdown.
     */
    private var countDownTime: Int = 0

    /**
     * Carries the spin steps, the banner loop, the delayed prize dialogs and the delayed stop-cell
     * setters.
     */
    private val handler = HBHandler(this)

    /**
     * Dialog showing the rules layout. Its confirm button only dismisses it.
     */
    private inner class LuckDrawRulesAlert(context: Context) : HBAlertDialog(context) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.alert_luck_draw_rules)
            findViewById<TextView>(R.id.confirmButton).setOnClickListener { dismiss() }
        }
    }

    /**
     * Builds the banner's 500 ms in and out animations. New text fades in while rising from one
     * switcher height below, and old text fades out while rising one height above. Before layout
     * the height is 0, so the switcher is measured with unspecified specs (measure(0, 0)) to get a
     * usable value.
     */
    private fun createTextSwitcherAnimation() {
        var height = requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.height ?: 0
        if (height <= 0) {
            requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.measure(0, 0)
            height = requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.measuredHeight ?: 0
        }

        val duration = 500L

        val setIn = AnimationSet(true)
        val setOut = AnimationSet(true)

        //渐变展示启动
        //渐变
        val alphaAnimation = AlphaAnimation(0f, 1f)
        // 位移
        val translateY = TranslateAnimation(
                TranslateAnimation.ABSOLUTE,
                0f,
                TranslateAnimation.ABSOLUTE,
                0f,
                TranslateAnimation.ABSOLUTE,
                height.toFloat(),
                TranslateAnimation.ABSOLUTE,
                0f)
        setIn.addAnimation(alphaAnimation)
        setIn.addAnimation(translateY)
        setIn.duration = duration
        // 渐变隐藏动画
        //渐变
        val alphaAnimationOut = AlphaAnimation(1f, 0f)
        // 位移
        val translateYOut = TranslateAnimation(
                TranslateAnimation.ABSOLUTE,
                0f,
                TranslateAnimation.ABSOLUTE,
                0f,
                TranslateAnimation.ABSOLUTE,
                0f,
                TranslateAnimation.ABSOLUTE,
                -height.toFloat()
        )
        setOut.addAnimation(alphaAnimationOut)
        setOut.addAnimation(translateYOut)
        setOut.duration = duration
        //为TextSwitcher设置显示动画
        requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.inAnimation = setIn
        //为TextSwitcher设置隐藏动画
        requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.outAnimation = setOut
    }

    /**
     * Fetches the prize list, draw count, cooldown seconds and fragment total, then redraws the
     * cells, the count label, the button state and the fragment progress. The request is
     * asynchronous, so the cell lists from initLuckDrawList are filled before the reply arrives.
     */
    private fun getLuckDrawInfo() {
        LuckDrawRequestHelper.getLuckDrawInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // A reply after the view is gone changes nothing and starts no timer or pulse.
                if (view == null) return
                // The reply's data is expected to be a JSONObject. If "list" is missing, nothing
                // on screen changes, not even the count or the button.
                val jsonObject = resultData.data as JSONObject
                val jsonArray:JSONArray? = jsonObject.optJSONArray("list")
                if(jsonArray!=null) {
                    val luckDrawInfoList: MutableList<LuckDrawData> = Gson().fromJson(jsonArray.toString(), object : TypeToken<MutableList<LuckDrawData>>() {}.type)
                    luckDrawList.clear()
                    luckDrawList.addAll(luckDrawInfoList)
                    // Only entries that have a cell (the first eight) are drawn, and extra entries
                    // are ignored. A type other than 1 or 2 leaves the cell as it was. Coin cells
                    // pick their picture by position, not by amount: cells 0–1, 2–3, 4–5 and 6
                    // onward each get one of four images.
                    for (i in luckDrawList.indices) {
                        var luckDrawData = luckDrawList[i]
                        if(i<luckDrawImageViewList.size){
                            when(luckDrawData.type){
                                LUCK_DRAW_TYPE_COINS->{
                                    when(i){
                                        0,1->{
                                            luckDrawImageViewList[i].setImageResource(R.drawable.ic_luckdraw_coins_1000)
                                        }
                                        2,3->{
                                            luckDrawImageViewList[i].setImageResource(R.drawable.ic_luckdraw_coins_2000)
                                        }
                                        4,5->{
                                            luckDrawImageViewList[i].setImageResource(R.drawable.ic_luckdraw_coins_3000)
                                        }
                                        else->{
                                            luckDrawImageViewList[i].setImageResource(R.drawable.ic_luckdraw_coins_4000)
                                        }
                                    }
                                    luckDrawTextViewList[i].text = "金币" + luckDrawData.coins
                                }
                                LUCK_DRAW_TYPE_FRAGMENT->{
                                    luckDrawImageViewList[i].setImageResource(R.drawable.ic_huawei2)
                                    luckDrawTextViewList[i].text = "华为碎片X" + luckDrawData.fragment
                                }
                            }
                        }
                    }

                    // A missing lotteryCount or seconds field counts as 0, which leads to the
                    // no-draws states below.
                    canLuckDrawCount = jsonObject.optInt("lotteryCount", 0)

                    requireView().findViewById<TextView>(R.id.luckDrawCountTextView)?.text = "剩余抽奖次数：$canLuckDrawCount"

                    countDownTime = jsonObject.optInt("seconds", 0)
                    // Chooses one of four button states. With draws left: start image and pulse.
                    // With no draws and ads off: come-back-tomorrow image, gray button, no pulse.
                    // With ads on and a cooldown: the countdown. With ads on and no cooldown: the
                    // watch-video prompt with pulse.
                    if (canLuckDrawCount > 0) {
                        // 有次数，显示可抽奖
                        requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.setImageResource(R.drawable.ic_luckdraw_startnow)
                        requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)?.setBackgroundResource(R.drawable.bg_start_luck_draw)
                        startLuckDrawButtonAnim()
                    } else {
                        if (!HBAdConfigManager.adEnable) {
                            // 广告关闭状态,明天再来
                            requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.GONE
                            requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.setImageResource(R.drawable.ic_luckdraw_tomorrow)
                            requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout).setBackgroundResource(R.drawable.bg_start_luck_draw_gray)
                            stopLuckDrawButtonAnim()
                        } else {
                            if (countDownTime > 0) {
                                // 显示倒计时
                                requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.GONE
                                requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.GONE
                                requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.VISIBLE
                                // Minutes and seconds below ten get a leading zero, so 65 seconds
                                // shows 01:05 and 600 seconds shows 10:00.
                                requireView().findViewById<TextView>(R.id.countDownDesc2)?.text = "${if (countDownTime / 60 < 10) 0 else ""}${countDownTime / 60}:${if (countDownTime % 60 < 10) 0 else ""}${countDownTime % 60}"
                                // Cancelling first keeps a repeated fetch from leaving two timers
                                // ticking on the same label.
                                timer?.cancel()
                                timer = object : CountDownTimer((countDownTime * 1000).toLong(), 1000) {
                                    // At zero the screen is fetched again. With ads still on and
                                    // no new cooldown, that moves it to the watch-video state.
                                    override fun onFinish() {
                                        countDownTime = 0
                                        getLuckDrawInfo()
                                    }

                                    override fun onTick(millisUntilFinished: Long) {
                                        // countDownTime holds all the seconds left; the display
                                        // splits them: 125000 ms shows "02:05".
                                        this@LuckDrawFragment.countDownTime = (millisUntilFinished / 1000).toInt()
                                        requireView().findViewById<TextView>(R.id.countDownDesc2)?.text = "${if (millisUntilFinished / 60000 < 10) 0 else ""}${millisUntilFinished / 60000}:${if (countDownTime % 60 < 10) 0 else ""}${countDownTime % 60}"
                                    }

                                }.apply {
                                    start()
                                }
                                stopLuckDrawButtonAnim()
                            } else {
                                // 显示看视频
                                requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.GONE
                                requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.GONE
                                requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.VISIBLE
                                startLuckDrawButtonAnim()
                            }
                        }
                    }
                    // The fragment total arrives as a string. For "3", the labels show (3/10) and
                    // a fragment count of 3, and the progress bar is set to 30.
                    val incrFragment = jsonObject.optString("fragment", "0")
                    requireView().findViewById<TextView>(R.id.huaweiFragmentProgressTextView)?.text = "($incrFragment/10)"
                    requireView().findViewById<TextView>(R.id.huaweiFragmentTextView)?.text = "华为手机碎片 X $incrFragment"
                    val progress = incrFragment.toFloat()
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress = (progress * 10).toInt()
                }
            }
        })
    }

    /**
     * Must run before a spin or a prize reply touches the lists, which is why onViewCreated calls
     * it before getLuckDrawInfo. Clearing first keeps each list at exactly eight views if the view
     * is created again.
     */
    private fun initLuckDrawList() {
        selectedLuckDrawLayoutList.clear()
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout1))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout2))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout3))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout4))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout5))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout6))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout7))
        selectedLuckDrawLayoutList.add(requireView().findViewById<LinearLayout>(R.id.luckDrawLayout8))

        luckDrawImageViewList.clear()
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView1))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView2))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView3))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView4))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView5))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView6))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView7))
        luckDrawImageViewList.add(requireView().findViewById<ImageView>(R.id.luckDrawImageView8))

        luckDrawTextViewList.clear()
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView1))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView2))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView3))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView4))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView5))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView6))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView7))
        luckDrawTextViewList.add(requireView().findViewById<TextView>(R.id.luckDrawTextView8))
    }

    /**
     * Requests the bottom ad. The width is the screen width minus two 24 dp margins, passed
     * through px2Dp, and the height is 0f. A load event is logged before the request.
     */
    private fun loadExpressAd() {
        val adParams = HBAdParams(HBDisplayUtil.px2Dp(activity, HBDisplayUtil.screenWidth(activity).toFloat() - HBDisplayUtil.dp2Px(activity, 24f) * 2), 0f)
        HBAnalytics.logEvent(activity, "ad", "luck_draw_bottom", "load")
        HBExpressAdManager.loadAd(activity, "luck_draw_bottom", object : HBAdLoadListener<HBExpressAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")
                HBAnalytics.logEvent(activity, "ad", "luck_draw_bottom", "ad_failed")
            }

            override fun onSucceed(ad: HBExpressAd) {
                // Returns without showing the ad, and releases it, when the view or its container
                // is not found.
                if (view?.findViewById<FrameLayout>(R.id.adContainer) == null) {
                    return ad.release()
                }
                // The outer container is made visible only once an ad arrives, and onAdFailed
                // hides it again if the ad fails to render.
                requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.adContainer)?.removeAllViews()
                // Stored so that onDestroyView releases this ad.
                expressAd = ad
                expressAd?.show(requireView().findViewById<FrameLayout>(R.id.adContainer)!!, object : HBExpressAdListener {
                    override fun onAdClicked() {
                        Log.d(TAG, "广告被点击")
                        // Each ad event is logged twice: once under a category built from the
                        // vendor type name, and once under the generic "ad" category.
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", "luck_draw_bottom", "clicked")
                        HBAnalytics.logEvent(activity, "ad", "luck_draw_bottom", "clicked")
                    }

                    override fun onAdFailed(message: String) {
                        requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.GONE
                        Log.d(TAG, "message: $message")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", "luck_draw_bottom", "failed")
                        HBAnalytics.logEvent(activity, "ad", "luck_draw_bottom", "failed")
                    }

                    override fun onAdViewed() {
                        Log.d(TAG, "广告展示")
                        HBAnalytics.logEvent(activity, "ad_${ad.adInfo.adVendorTypeName}", "luck_draw_bottom", "viewed")
                        HBAnalytics.logEvent(activity, "ad", "luck_draw_bottom", "viewed")
                    }
                }, activity)
            }
        }, adParams)
    }

    /**
     * Queues the first spin step, carrying the previous stop cell, then clears the stop cell to -1
     * so the wheel cannot stop until a reply sets it. For example, if the last spin stopped on
     * cell 5, the first step unhighlights 5 and lights 6.
     */
    private fun startLuckDrawAnim() {
        val message = handler.obtainMessage()
        message.what = MESSAGE_START_LUCK_DRAW_ANIM
        message.obj = luckDrawPosition
        handler.sendMessageDelayed(message, DURATION_LUCK_DRAW_ANIM)
        luckDrawPosition = -1
    }

    private fun startLuckDrawButtonAnim() {
        // Pulse 1 → 1.05 → 1 → 0.95 → 1 each second, restarting until stopped. A pulse already
        // running is stopped first, so onDestroyView's stop reaches the only one.
        stopLuckDrawButtonAnim()
        luckDrawButtonAnim = ValueAnimator.ofFloat(1f, 1.05f, 1f, 0.95f, 1f).apply {
            interpolator = LinearInterpolator()
        }
        luckDrawButtonAnim?.addUpdateListener {
            requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)?.scaleX = it.animatedValue as Float
            requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)?.scaleY = it.animatedValue as Float
        }
        luckDrawButtonAnim?.duration = 1000
        luckDrawButtonAnim?.repeatCount = ValueAnimator.INFINITE
        luckDrawButtonAnim?.repeatMode = ValueAnimator.RESTART
        luckDrawButtonAnim?.start()
    }

    /**
     * end() jumps the animator to its final value of 1, so the button is left at normal size
     * instead of mid-pulse.
     */
    private fun stopLuckDrawButtonAnim() {
        luckDrawButtonAnim?.end()
        luckDrawButtonAnim = null
    }

    /**
     * Handles one spin step or one banner rotation per message. Each step that does not stop the
     * wheel schedules the next step itself.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            MESSAGE_START_LUCK_DRAW_ANIM -> {
                // Messages whose payload is not an Int are dropped.
                val position: Int = message.obj as? Int ?: return
                // 选中下一格，最后一格之后回到第一格
                var selectedPosition = if (position == selectedLuckDrawLayoutList.size - 1) 0 else position + 1
                // On the first spin the position is -1, so nothing is unhighlighted and cell 0 (−1
                // + 1) lights up. On later steps the previous cell is reset before the next one is
                // lit.
                if (position >= 0 && position < selectedLuckDrawLayoutList.size) {
                    selectedLuckDrawLayoutList[position].setBackgroundResource(R.drawable.bg_luckdraw_unselected)
                }
                selectedLuckDrawLayoutList[selectedPosition].setBackgroundResource(R.drawable.bg_luckdraw_selected)
                // This matches only once the reply has set luckDrawPosition. While it is -1 the
                // loop keeps stepping, and once it is set the wheel stops within eight steps.
                if (luckDrawPosition == selectedPosition) {
                    // The values are copied before the delayed dialog because incCoins and
                    // incFragment are reset just below. Coins take precedence if both are set.
                    // With neither set, as after a failed draw, no dialog appears and nothing is
                    // fetched.
                    val coins = incCoins
                    if (coins != 0) {
                        handler.postDelayed({
                            val dialog = GetCoinsSuccessAlert(activity, coins, false)
                            dialog.ownerActivity = activity
                            activity.showDialog(dialog)
                            // Fetching after the dialog updates the remaining count and the button
                            // state for the next draw.
                            getLuckDrawInfo()
                        }, 500)
                    } else if (incFragment != "0") {
                        val fragment = incFragment
                        handler.postDelayed({
                            val dialog = GetFragmentSucceedAlert(activity, fragment)
                            dialog.ownerActivity = activity
                            activity.showDialog(dialog)
                            getLuckDrawInfo()
                        }, 500)
                    }
                    incFragment = "0"
                    incCoins = 0
                    // Clearing any queued step makes hasMessages false, which the draw button
                    // checks before allowing the next spin.
                    handler.removeMessages(MESSAGE_START_LUCK_DRAW_ANIM)
                } else {
                    val messageAnim = handler.obtainMessage()
                    messageAnim.what = MESSAGE_START_LUCK_DRAW_ANIM
                    messageAnim.obj = selectedPosition
                    handler.sendMessageDelayed(messageAnim, DURATION_LUCK_DRAW_ANIM)
                }
            }
            MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP -> {
                // Messages whose payload is not an Int are dropped, which also ends the banner
                // loop.
                val index: Int = message.obj as? Int ?: return

                // With only one text, index 0 is also the last index, so the same text is set
                // again every 2 s.
                val nextIndex: Int = if (index == luckDrawWinnerList.size - 1) 0 else index + 1
                requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.setText(luckDrawWinnerList[nextIndex])

                val messageLoop = handler.obtainMessage()
                messageLoop.what = MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP
                messageLoop.obj = nextIndex
                // The loop repeats until onDestroyView removes the handler's messages.
                handler.sendMessageDelayed(messageLoop, DURATION_LUCK_DRAW_WINNER_INFO_LOOP)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for analytics, dialogs, ads and toasts throughout the fragment. A host of any other
        // type fails this cast.
        activity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_luck_draw, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaving the view removes every pending spin step, banner rotation, prize dialog and
        // stop-cell setter in one call. It also stops the pulse, releases the ad and cancels the
        // countdown.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        stopLuckDrawButtonAnim()
        expressAd?.release()
        timer?.cancel()
    }

    /**
     * Both events only fetch the draw info again. The swipe refresh posts a UserInfoChangedEvent,
     * which lands here as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        getLuckDrawInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HuaweiFragmentChangedEvent) {
        getLuckDrawInfo()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the status bar style, with a light rather than dark font, each time the
        // fragment resumes.
        ImmersionBar.with(this).statusBarDarkFont(false)
                .init()
        HBAnalytics.logEvent(activity, "luck_draw_fragment", "viewed")
    }

    /**
     * Wires the rules, draw and withdraw buttons, then starts the winner banner request. After
     * that it collects the cell views, fetches the draw info, and loads the bottom ad when its
     * placement is enabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.rulesImageView)?.setOnClickListener{
            val alert = LuckDrawRulesAlert(activity)
            activity.showDialog(alert)
        }
        requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)?.setOnClickListener {
            HBAnalytics.logEvent(activity, "luck_draw_fragment", "luck_draw_button_clicked")
            // The pulse stops on every click, even when no spin starts. It restarts only when a
            // later getLuckDrawInfo lands in a pulsing state.
            stopLuckDrawButtonAnim()
            // A queued step means a spin is running, so a second click only shows a toast.
            if (handler.hasMessages(MESSAGE_START_LUCK_DRAW_ANIM)) {
                Toast.makeText(activity, "抽奖进行中~", Toast.LENGTH_LONG).show()
            } else if (canLuckDrawCount > 0) {
                // The spin starts before the reward request, so the wheel moves at once. It keeps
                // stepping until a reply, or one of the fallbacks below, sets luckDrawPosition.
                startLuckDrawAnim()
                LuckDrawRequestHelper.getLuckDrawReward(object : BaseCallback() {
                    override fun onResponseSucceed(resultData: ResultData) {
                        if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                            val jsonObject = resultData.data as JSONObject
                            when (jsonObject.optInt("type")) {
                                LUCK_DRAW_TYPE_COINS -> {
                                    // "coins" is the new total for UserInfoManager, and
                                    // "incrCoins" is the amount won. The amount won is shown only
                                    // when the wheel stops.
                                    UserInfoManager.coins = jsonObject.optInt("coins", 0)
                                    this@LuckDrawFragment.incCoins = jsonObject.optInt("incrCoins", 0)
                                    // The stop cell is set only after 1 s, so the wheel spins at
                                    // least about ten steps. The server position is 1-based:
                                    // position 3 stops on cell index 2, one outside 1..8 on cell 0.
                                    handler.postDelayed({
                                        luckDrawPosition = (jsonObject.optInt("position", -1) - 1).takeIf { it in selectedLuckDrawLayoutList.indices } ?: 0
                                    }, 1000)
                                }
                                LUCK_DRAW_TYPE_FRAGMENT -> {
                                    // The amount won is kept as a string and shown when the wheel
                                    // stops. A missing field leaves "0", so no dialog appears.
                                    this@LuckDrawFragment.incFragment = jsonObject.optString("incrFragment", "0")
                                    handler.postDelayed({
                                        luckDrawPosition = (jsonObject.optInt("position", -1) - 1).takeIf { it in selectedLuckDrawLayoutList.indices } ?: 0
                                    }, 1000)
                                }
                                // A type it does not know stops the wheel on the first cell.
                                else -> luckDrawPosition = 0
                            }
                        } else {
                            // A non-success code stops the wheel on cell 0 with no prize set, so
                            // no dialog appears and the count is not refreshed.
                            luckDrawPosition = 0
                        }
                    }

                    override fun onResponseFailed() {
                        // A failed request also ends the spin on cell 0 without a prize.
                        luckDrawPosition = 0
                    }
                })
            } else {
                if (!HBAdConfigManager.adEnable) {
                    // 广告关闭状态,明天再来
                    Toast.makeText(activity, "明天再来抽奖吧~", Toast.LENGTH_LONG).show()
                } else {
                    // Without draws, ads on and no cooldown, the click plays a reward video.
                    if (countDownTime <= 0) {
                        // After the reward video, the server is told the video was watched. On a
                        // success code the info is fetched again, which shows the new draw count
                        // and state.
                        activity.loadRewardVideoAd({
                            LuckDrawRequestHelper.luckDrawWatchVideo(object : BaseCallback() {
                                override fun onResponseSucceed(resultData: ResultData) {
                                    if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                        getLuckDrawInfo()
                                    }
                                }
                            })
                        }, TaskId.LUCK_DRAW)
                    } else {
                        // 倒计时中
                        Toast.makeText(activity, "抽奖倒计时中，过会再来试试手气吧~", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // This always shows the not-enough alert, whatever the current fragment total.
        requireView().findViewById<ImageView>(R.id.withdrawHuaweiButton)?.setOnClickListener {
            val simpleAlert = SimpleAlert(activity, "您的手机碎片还不够哦", "继续加油")
            activity.showDialog(simpleAlert)
            HBAnalytics.logEvent(activity, "luck_draw_fragment", "withdraw_button_clicked")
        }

        LuckDrawRequestHelper.getLuckDrawWinnerInfo(object :BaseCallback(){
            override fun onResponseSucceed(resultData: ResultData) {
                // A reply after the view is gone starts no banner loop.
                if (view == null) return
                // The winner data is expected to be a plain array of strings. An empty array
                // leaves the banner blank and starts no loop.
                val jsonArray = resultData.data as JSONArray
                val winnerList: MutableList<String> = Gson().fromJson(jsonArray.toString(), object : TypeToken<MutableList<String>>() {}.type)
                luckDrawWinnerList.clear()
                luckDrawWinnerList.addAll(winnerList)
                if(luckDrawWinnerList.isEmpty()){
                    return
                }
                // The factory must be set before the first setText. Each view it makes is white
                // text at 10.66 sp.
                requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.setFactory(object : ViewSwitcher.ViewFactory {
                    override fun makeView(): View {
                        return TextView(activity).apply {
                            setTextColor(Color.WHITE)
                            textSize = 10.66f
                        }
                    }
                })
                requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.setText(luckDrawWinnerList.first())
                // The animations are attached after the first text, so the first entry appears
                // without sliding.
                createTextSwitcherAnimation()

                // The loop starts at index 0, so after 2 s it shows entry 1, or entry 0 again if
                // that is the only one.
                val message = handler.obtainMessage()
                message.what = MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP
                message.obj = 0
                handler.sendMessageDelayed(message, DURATION_LUCK_DRAW_WINNER_INFO_LOOP)
            }
        })
        // Fills the cell lists that the spin and getLuckDrawInfo both index.
        initLuckDrawList()

        getLuckDrawInfo()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeResources(R.color.colorPrimary)
        // The spinner is cleared at once. The refresh itself goes through the event bus to this
        // fragment's own UserInfoChangedEvent subscriber.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            // 设置手动刷新不显示刷新图标
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            EventBus.getDefault().post(UserInfoChangedEvent())
        }

        // The bottom ad is requested only when its placement is enabled. Otherwise its container
        // is never made visible.
        if (HBExpressAdManager.isAdPlacementEnable("luck_draw_bottom")) {
            loadExpressAd()
        }
    }
}
