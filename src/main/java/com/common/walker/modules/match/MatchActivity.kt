/*
 * Drives the daily step-challenge screen: it fetches the current match state, renders the entry
 * button, prize text and a countdown, and hosts the banner, interstitial and reward-video ads that
 * the match callbacks trigger. requestMatchInfo is the central refresh. It runs on create, on each
 * UserInfoChangedEvent, when the countdown ends, and from the join and coin callbacks after a
 * successful request. It stores the coin amounts, status, join type and period in fields that
 * those callbacks and the tab handlers read. The tabs only change selectedType and redraw text
 * from those cached fields, and the join request reads selectedType when it is sent. onDestroy
 * undoes what onCreate and the ad loaders set up: the event subscription, the timer and the held
 * ad objects.
 */
package com.common.walker.modules.match

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.common.walker.BaseActivity
import com.common.walker.Constants
import com.common.walker.R
import com.common.walker.common.CommonUtils
import com.common.walker.common.DebugLog
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.modules.earn.TaskId
import com.common.walker.request.BaseCallback
import com.common.walker.request.MatchRequestHelper
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.walk.WalkManager
import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDateUtil
import com.prinotec.cnframework.utils.HBDisplayUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Keeps page state in public fields, so the match callbacks and actions, which receive this
 * activity in their constructors, can read stage and selectedType and call its refresh and dialog
 * methods.
 */
class MatchActivity : BaseActivity() {

    /**
     * Countdown created by each successful requestMatchInfo; the previous one is cancelled before
     * a new one is made, and onDestroy cancels the last.
     */
    var timer: CountDownTimer? = null

    /**
     * Last status value from the server, compared against the STATUS_ constants below; it stays
     * STATUS_UNJOIN until the first reply arrives.
     */
    var status: Int = STATUS_UNJOIN
    /**
     * Coin amounts for joining and for reaching the goal in each match type. All are 0 until
     * requestMatchInfo's first successful reply, so the tab text shows 0 before then.
     */
    var typeOneJoinCoins: Int = 0
    var typeOneSuccessCoins: Int = 0
    var typeTwoJoinCoins: Int = 0
    var typeTwoSuccessCoins: Int = 0
    /**
     * Type picked by the tabs, 1 or 2; it decides which pair of coin fields desc1 shows and is
     * sent with the join request.
     */
    var selectedType: Int = 1
    /**
     * Copies selectedType's initial value of 1 once at construction; later tab clicks never change
     * it, only the server's "type" field does.
     */
    var joinType: Int = selectedType
    /**
     * Period label from the server's "period" field, shown in the stage text and passed to the
     * join success dialog; it has no server value before the first successful reply.
     */
    var stage: String = ""


    /**
     * Banner ad shown in adContainer, kept so onDestroy can release it.
     */
    var expressAd: HBExpressAd? = null
    /**
     * Interstitial currently held; each newly loaded one replaces it after the old one is
     * released, and onDestroy releases the last.
     */
    var interstitialAd: HBInterstitialAd? = null

    /**
     * Wires the toolbar, record, rule, entry and tab controls, then asks for the match state and
     * loads the bottom banner ad if that placement is enabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_match)
        // Registered here and unregistered in onDestroy, so onEvent only receives
        // UserInfoChangedEvent while the page exists.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })
        findViewById<TextView>(R.id.toolbarTitle).setText("挑战赛")

        findViewById<ImageView>(R.id.matchRecordButton).setOnClickListener(RecordClickListener(this))
        findViewById<ImageView>(R.id.matchRuleButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(SingleTopIntent(this@MatchActivity, MatchRuleActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.entryButton).setOnClickListener(EntryClickListener(this))
        // The tab 1 and tab 2 handlers mirror each other. Each sets selectedType, swaps the
        // selected and unselected styles, and rewrites desc1 and step2Title from fields cached by
        // requestMatchInfo, without making a new request.
        findViewById<TextView>(R.id.tab1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectedType = 1
                findViewById<TextView>(R.id.tab1).setBackgroundResource(R.drawable.bg_tab_selected)
                findViewById<TextView>(R.id.tab1).setTextColor(resources.getColor(R.color.tab_selected_color))
                findViewById<TextView>(R.id.tab1).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tab1).textSize = 17f
                findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.bg_tab_unselected)
                findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.tab_unselected_color))
                findViewById<TextView>(R.id.tab2).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tab2).textSize = 15f
                findViewById<TextView>(R.id.desc1).setText("报名+${typeOneJoinCoins}金币 达标预估+${typeOneSuccessCoins}金币")
                findViewById<TextView>(R.id.step2Title).setText("完成1000步")
            }
        })
        findViewById<TextView>(R.id.tab2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectedType = 2
                findViewById<TextView>(R.id.tab1).setBackgroundResource(R.drawable.bg_tab_unselected)
                findViewById<TextView>(R.id.tab1).setTextColor(resources.getColor(R.color.tab_unselected_color))
                findViewById<TextView>(R.id.tab1).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tab1).textSize = 15f
                findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.bg_tab_selected)
                findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.tab_selected_color))
                findViewById<TextView>(R.id.tab2).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tab2).textSize = 17f
                findViewById<TextView>(R.id.desc1).setText("报名+${typeTwoJoinCoins}金币 达标预估+${typeTwoSuccessCoins}金币")
                findViewById<TextView>(R.id.step2Title).setText("完成3000步")
            }
        })
        // The first fetch fills the coin fields, status and stage; until it succeeds, nothing here
        // sets the entry button text or the countdown.
        requestMatchInfo()
        if (HBExpressAdManager.isAdPlacementEnable("match_bottom")) {
            loadExpressAd()
        }

        findViewById<TextView>(R.id.tab1).setText("1000步赛")
        findViewById<TextView>(R.id.tab2).setText("3000步赛")
    }

    /**
     * Cancelling the timer stops onFinish from starting another fetch after the page is gone;
     * releasing both stored ads frees the latest banner and interstitial.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        timer?.cancel()
        interstitialAd?.release()
        expressAd?.release()
    }

    /**
     * Delivered on the main thread; any UserInfoChangedEvent triggers a full refetch of the match
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        requestMatchInfo()
    }

    /**
     * On every resume the status bar gets light icons and today's step count from WalkManager is
     * sent to the server. That reply is only logged, and the page view is logged to analytics.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).statusBarDarkFont(false).init()

        MatchRequestHelper.reportSteps(WalkManager.getTodayStep(), object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                Log.d(TAG, "resultData.code:" + resultData.msg)
            }
        })
        HBAnalytics.logEvent(this, "match_fragment", "viewed")
    }


    /**
     * Loads the match_bottom banner, sized to the screen width minus 24 dp on each side, and shows
     * it in adContainer. Each show event is logged twice: once under the vendor-specific category
     * and once under the plain ad category.
     */
    private fun loadExpressAd() {
        val screenWidth = HBDisplayUtil.screenWidth(this)
        // Despite its name, this holds the two 24 dp margins in pixels. On a 1080 px screen where
        // 24 dp is 72 px, 936 px remain, and that width is converted back to dp for HBAdParams.
        val adWidth = 2 * HBDisplayUtil.dp2Px(this, 24f)
        val expectedWidth = HBDisplayUtil.px2Dp(this, screenWidth - adWidth)
        HBAnalytics.logEvent(this, "ad", "match_bottom", "load")
        HBExpressAdManager.loadAd(this, "match_bottom",
                object : HBAdLoadListener<HBExpressAd> {
                    override fun onSucceed(ad: HBExpressAd) {
                        // Clears any earlier banner from the container before showing the new one,
                        // so repeated successful loads do not stack views.
                        findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                        expressAd = ad
                        expressAd?.show(findViewById<FrameLayout>(R.id.adContainer),
                                object : HBExpressAdListener {
                                    override fun onAdViewed() {
                                        Log.d(TAG, "广告展示")
                                        HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, "match_bottom", "viewed")
                                        HBAnalytics.logEvent(this@MatchActivity, "ad", "match_bottom", "viewed")
                                    }

                                    override fun onAdClicked() {
                                        Log.d(TAG, "广告被点击")
                                        HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, "match_bottom", "clicked")
                                        HBAnalytics.logEvent(this@MatchActivity, "ad", "match_bottom", "clicked")
                                    }

                                    override fun onAdFailed(message: String) {
                                        Log.d(TAG, "message: $message")
                                        HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, "match_bottom", "failed")
                                        HBAnalytics.logEvent(this@MatchActivity, "ad", "match_bottom", "failed")
                                    }

                                }, this@MatchActivity)
                    }

                    // A load failure is only logged; adContainer is left as it was and no retry is
                    // made.
                    override fun onFailed(message: String) {
                        Log.d(TAG, "message $message")
                        HBAnalytics.logEvent(this@MatchActivity, "ad", "match_bottom", "ad_failed")
                    }

                }, HBAdParams(expectedWidth, 0f))
    }

    /**
     * Loads an interstitial for the given placement and shows it at once; GetCoinsCallback uses it
     * for close_interstitial. closeListener runs after the ad closes and failedListener after
     * either a load or a show failure. Both default to null, meaning nothing runs.
     */
    fun showInterstitialAd(adPlacement: String, closeListener: (() -> Unit)? = null, failedListener: (() -> Unit)? = null) {
        HBAnalytics.logEvent(this, "ad", adPlacement, "load")
        HBInterstitialAdManager.loadAd(this, adPlacement,
                object : HBAdLoadListener<HBInterstitialAd> {
                    override fun onSucceed(ad: HBInterstitialAd) {
                        // The previous interstitial is released before the field is replaced, so
                        // only the newest one stays held for onDestroy.
                        interstitialAd?.release()
                        interstitialAd = ad
                        interstitialAd?.show(object : HBInterstitialAdListener {
                            override fun onAdViewed() {
                                Log.d(TAG, "onAdViewed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "viewed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", adPlacement, "viewed")
                            }

                            override fun onAdClicked() {
                                Log.d(TAG, "onAdClicked")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "clicked")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", adPlacement, "clicked")
                            }

                            // Asks the manager to preload the same placement again, logs the
                            // close, and only then hands control to closeListener.
                            override fun onAdClosed() {
                                Log.d(TAG, "onAdClosed")
                                HBInterstitialAdManager.preloadAd(this@MatchActivity, adPlacement)
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "closed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", adPlacement, "closed")
                                if (closeListener != null) {
                                    closeListener()
                                }
                            }

                            override fun onAdFailed(message: String) {
                                Log.d(TAG, "ad show onFailed message: $message")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "failed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", adPlacement, "failed")
                                if (failedListener != null) {
                                    failedListener()
                                }
                            }
                        }, this@MatchActivity)
                    }

                    // On a load failure it still asks for a preload of the placement and then
                    // calls failedListener, so callers get the same signal as for a show failure.
                    override fun onFailed(message: String) {
                        Log.d(TAG, "loadAd onFailed adPlacement: $adPlacement, message: $message")
                        HBInterstitialAdManager.preloadAd(this@MatchActivity, adPlacement)
                        HBAnalytics.logEvent(this@MatchActivity, "ad", adPlacement, "failed")
                        if (failedListener != null) {
                            failedListener()
                        }
                    }
                })
    }

    /**
     * Fetches the match state and caches the coin amounts, status, join type and period in fields.
     * It then redraws the stage, prize pool, entrant count, desc1, entry button and countdown
     * label, and restarts the countdown. A reply with any other code changes nothing.
     */
    fun requestMatchInfo() {
        MatchRequestHelper.getMatchInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                    // Every value below is read with optInt or optString, so a missing numeric key
                    // yields 0; a missing status therefore reads as STATUS_UNJOIN. The cast itself
                    // throws if data is not a JSONObject.
                    val data = resultData.data as JSONObject
                    typeOneJoinCoins = data.optInt("signUpCoinsTypeOne")
                    typeOneSuccessCoins = data.optInt("successCoinsTypeOne")
                    typeTwoJoinCoins = data.optInt("signUpCoinsTypeTwo")
                    typeTwoSuccessCoins = data.optInt("successCoinsTypeTwo")
                    status = data.optInt("status")
                    joinType = data.optInt("type")
                    stage = data.optString("period")
                    val totalCoins = data.optInt("totalCoins")
                    val userCount = data.optInt("userCount")
                    findViewById<TextView>(R.id.stageTextView).setText("${stage}期")
                    findViewById<TextView>(R.id.totalCoinsTextView).setText(CommonUtils.formatString(totalCoins))
                    findViewById<TextView>(R.id.entryPeopleNum).setText("${userCount}人报名参加")
                    findViewById<TextView>(R.id.entryPeopleNum2).setText("${userCount}人已报名参加")
                    // desc1 follows the tab the user selected, not joinType; a selectedType other
                    // than 1 or 2 leaves desc1 unchanged.
                    when (selectedType) {
                        1 -> {
                            findViewById<TextView>(R.id.desc1).setText("报名+${typeOneJoinCoins}金币 达标预估+${typeOneSuccessCoins}金币")
                        }
                        2 -> {
                            findViewById<TextView>(R.id.desc1).setText("报名+${typeTwoJoinCoins}金币 达标预估+${typeTwoSuccessCoins}金币")
                        }
                    }
                    // The status picks the entry button text and which countdown label is shown;
                    // an unknown value falls into the empty else branch and keeps the previous
                    // texts.
                    when (status) {
                        STATUS_UNJOIN -> {
                            // Before the user joins, the button text depends on whether the
                            // reward-video placement is enabled.
                            if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                                findViewById<TextView>(R.id.entryButton).setText("观看视频 免费报名")
                            } else {
                                findViewById<TextView>(R.id.entryButton).setText("免费报名")
                            }
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距开赛还有:")
                        }
                        STATUS_JOIN -> {
                            findViewById<TextView>(R.id.entryButton).setText("报名成功")
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距开赛还有:")
                        }
                        STATUS_MATCHING -> {
                            findViewById<TextView>(R.id.entryButton).setText("挑战进行中")
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距结算还有:")
                        }
                        STATUS_REPORTED -> {
                            findViewById<TextView>(R.id.entryButton).setText("挑战已达标")
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距结算还有:")
                        }
                        STATUS_WAITING_FETCH -> {
                            findViewById<TextView>(R.id.entryButton).setText("领取金币")
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距下期报名还有:")
                        }
                        STATUS_COMPLETED -> {
                            findViewById<TextView>(R.id.entryButton).setText("金币已领取，再次挑战")
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距开赛还有:")
                        }
                        STATUS_UNCOMPLETED -> {
                            findViewById<TextView>(R.id.entryButton).setText("挑战未达标，再次挑战")
                            findViewById<TextView>(R.id.entryTimeDesc).setText("距下期报名还有:")
                        }
                        else -> {

                        }
                    }

                    // Counts down to the end of the current day, then refreshes the match info
                    timer?.cancel()
                    timer = object : CountDownTimer(HBDateUtil.getCurrentDayEnd() - System.currentTimeMillis(),
                            1000) {
                        // When the count reaches zero it refetches, and that reply builds a fresh
                        // timer for the new span.
                        override fun onFinish() {
                            requestMatchInfo()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Splits the remaining whole seconds into hours, minutes and seconds
                            // and pads each to two digits. For example, 3725000 ms gives 3725 s,
                            // shown as 01, 02 and 05.
                            val leftTime = millisUntilFinished / 1000
                            val hour = (leftTime / 3600).toInt()
                            val min = ((leftTime / 60) % 60).toInt()
                            val second = (leftTime % 60).toInt()
                            findViewById<TextView>(R.id.hourTextView).setText(
                                    if (hour >= 10) hour.toString() else "0${hour.toString()}")
                            findViewById<TextView>(R.id.minTextView).setText(if (min >= 10) min.toString() else "0${min.toString()}")
                            findViewById<TextView>(R.id.secondTextView).setText(
                                    if (second >= 10) second.toString() else "0${second.toString()}")
                        }
                    }
                    // A reply after the page closed starts no timer, since onDestroy has run.
                    if (!isDestroyed) timer?.start()
                }
            }
        })
    }


    /**
     * Shows a loading toast, loads the reward-video placement and plays it at once. verifyListener
     * runs only from onRewardVerify, so closing, completing or failing the video never calls it.
     * Event names are prefixed with taskId.idName, which separates the tasks that share this
     * method.
     */
    fun loadRewardVideoAd(verifyListener: () -> Unit, taskId: TaskId) {
        Toast.makeText(this, "加载中，请稍等", Toast.LENGTH_LONG).show()
        HBAnalytics.logEvent(this, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_load")
        HBRewardVideoAdManager.loadAd(this, Constants.adPlacementRewardVideo,
                object : HBAdLoadListener<HBRewardVideoAd> {
                    override fun onSucceed(ad: HBRewardVideoAd) {
                        DebugLog.d(TAG, "RewardVideo onAdLoad")
                        ad.show(object : HBRewardVideoAdListener {
                            override fun onRewardVerify() {
                                DebugLog.d(TAG, "RewardVideo onRewardVerify")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, taskId.idName + "_reward_verify")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_reward_verify")
                                verifyListener.invoke()
                            }

                            override fun onVideoComplete() {
                                DebugLog.d(TAG, "RewardVideo onVideoComplete")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, taskId.idName + "_completed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_completed")
                            }

                            override fun onAdViewed() {
                                DebugLog.d(TAG, "RewardVideo onAdViewed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, taskId.idName + "_viewed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_viewed")
                            }

                            override fun onAdClose() {
                                DebugLog.d(TAG, "RewardVideo onAdClose")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, taskId.idName + "_closed")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_closed")
                            }

                            override fun onAdClicked() {
                                DebugLog.d(TAG, "RewardVideo onAdClicked")
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, taskId.idName + "_clicked")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_clicked")
                            }

                            // A playback failure shows a toast and is logged, but verifyListener
                            // is not called.
                            override fun onAdFailed(message: String) {
                                DebugLog.d(TAG, "RewardVideo onAdFailed message:$message")
                                Toast.makeText(this@MatchActivity, "视频播放失败，请稍后重试。", Toast.LENGTH_LONG).show()
                                HBAnalytics.logEvent(this@MatchActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, taskId.idName + "_error")
                                HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_error")
                            }

                        }, this@MatchActivity)
                    }

                    // A load failure shows a similar toast and is logged; no retry is made here.
                    override fun onFailed(message: String) {
                        DebugLog.d(TAG, "RewardVideo onFailed message:$message")
                        Toast.makeText(this@MatchActivity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
                        HBAnalytics.logEvent(this@MatchActivity, "ad", Constants.adPlacementRewardVideo, taskId.idName + "_error")
                    }
                })
    }

    /**
     * The STATUS_ values are compared against the "status" field that requestMatchInfo reads, and
     * each selects one entry button text and countdown label there.
     */
    companion object {

        const val TAG: String = "MatchFragment"

        const val MATCH_STEP1 = 1000
        const val MATCH_STEP2 = 3000
        /**
         * 未参加
         */
        const val STATUS_UNJOIN = 0
        /**
         * 已报名
         */
        const val STATUS_JOIN = 1
        /**
         * 挑战中
         */
        const val STATUS_MATCHING = 2
        /**
         * 结算中，已上报
         */
        const val STATUS_REPORTED = 3
        /**
         * 结算中，未上报，需要点击领奖
         */
        const val STATUS_WAITING_FETCH = 4
        /**
         * 领取金币成功
         */
        const val STATUS_COMPLETED = 5
        /**
         * 挑战未达标
         */
        const val STATUS_UNCOMPLETED = 6
    }
}
