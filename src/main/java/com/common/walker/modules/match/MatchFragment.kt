/*
 * Shows a daily step challenge screen. It fetches the challenge state from the server, shows the
 * entry button label, reward text and a countdown to the end of the current day, and turns taps on
 * the entry button into a join, a reward claim or a toast, based on the last fetched status.
 * requestMatchInfo is the only place that refreshes the shared fields (coin amounts, status,
 * stage) and restarts the timer. The click handlers read those fields, and every successful join
 * or claim calls requestMatchInfo again so the button follows the new status. Joining can be gated
 * behind a rewarded video, and the banner and interstitial ads are kept in fields so onDestroyView
 * can release them along with the timer.
 */
package com.common.walker.modules.match

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.common.walker.Constants
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.CommonUtils
import com.common.walker.common.DebugLog
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.modules.login.LoginPathChooseActivity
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
import org.json.JSONObject

/**
 * The host must be a MainActivity, because onAttach casts the context with a hard cast, so any
 * other host throws ClassCastException on attach.
 */
class MatchFragment : Fragment() {
    companion object {
        const val TAG = "MatchFragment"
        /**
         * These are used only for the tab labels. The step2Title text set in the tab click
         * handlers spells out the same step counts separately, so both places have to change
         * together.
         */
        const val MATCH_STEP1 = 1_000
        const val MATCH_STEP2 = 3_000

        /**
         * These are status codes read from the server's "status" field. requestMatchInfo maps each
         * one to a button label and hint, and the entry click handler maps each one to an action.
         * A value outside 0..6 leaves the label as it was and makes a tap do nothing.
         */
        const val STATUS_UNJOIN = 0
        const val STATUS_JOIN = 1
        const val STATUS_MATCHING = 2
        const val STATUS_REPORTED = 3
        const val STATUS_WAITING_FETCH = 4
        const val STATUS_COMPLETED = 5
        const val STATUS_UNCOMPLETED = 6
    }

    /**
     * This is assigned in onAttach. Reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    /**
     * Both ads are held here so onDestroyView can release them. A new interstitial releases the
     * previous one before it replaces it.
     */
    var expressAd: HBExpressAd? = null
    var interstitialAd: HBInterstitialAd? = null

    /**
     * At most one countdown runs at a time, because requestMatchInfo cancels the old timer before
     * it creates a new one.
     */
    var timer: CountDownTimer? = null

    /**
     * These reward amounts come from the last getMatchInfo reply and stay 0 until that reply
     * arrives. The tab handlers and requestMatchInfo format them into the desc1 text.
     */
    var typeOneJoinCoins = 0
    var typeOneSuccessCoins = 0
    var typeTwoJoinCoins = 0
    var typeTwoSuccessCoins = 0
    /**
     * This holds 1 or 2, set by the tab handlers and sent to joinMatch. The default of 1 matches
     * the tab1 text that requestMatchInfo shows before any tab is tapped.
     */
    var selectedType = 1
    /**
     * This defaults to STATUS_UNJOIN, so a tap on the entry button before the first reply tries to
     * join.
     */
    var status = STATUS_UNJOIN
    /**
     * This is the period string from the server. It is shown as the stage label and passed to the
     * enter-success alert, and stays empty until the first reply.
     */
    var stage = ""

    private var joinType = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This keeps the host activity for the toasts, dialogs, analytics and ad calls that
        // follow.
        activity = context as MainActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_match, container, false)
    }

    /**
     * Loads the bottom banner only when asked: onViewCreated calls this only if the placement is
     * enabled. Each callback logs one analytics event under the vendor name and one under the
     * generic "ad" category.
     */
    private fun loadExpressAd() {
        // The width is the screen width minus a 24dp margin on each side, converted with px2Dp.
        // For example, on a 1080px screen where 24dp is 72px, the ad gets the dp value of 936px. A
        // height of 0 is passed in the params.
        val adWidth = HBDisplayUtil.px2Dp(activity, HBDisplayUtil.screenWidth(activity) - HBDisplayUtil.dp2Px(activity, 24f) * 2)
        // The "load" event is logged before the request, so load counts can be compared with the
        // failed and viewed events.
        HBAnalytics.logEvent(activity, "ad", "match_bottom", "load")
        HBExpressAdManager.loadAd(activity, "match_bottom", object : HBAdLoadListener<HBExpressAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "message " + message)
                HBAnalytics.logEvent(activity, "ad", "match_bottom", "ad_failed")

            }

            override fun onSucceed(ad: HBExpressAd) {
                // An ad that arrives after the view is gone is released, not shown.
                if (view == null) return ad.release()
                // The container is cleared first so a second successful load replaces the banner
                // instead of stacking another one under it.
                requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                // The ad is stored before it is shown so onDestroyView can release it even if
                // showing is still in progress.
                expressAd = ad
                expressAd?.show(requireView().findViewById<FrameLayout>(R.id.adContainer), object : HBExpressAdListener {
                    override fun onAdViewed() {
                        Log.d(TAG, "广告展示")
                        // Every ad callback logs twice, once per vendor (the "ad_" prefix plus the
                        // vendor type name) and once under "ad" for all vendors.
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, "match_bottom", "viewed")
                        HBAnalytics.logEvent(activity, "ad", "match_bottom", "viewed")

                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "广告被点击")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, "match_bottom", "clicked")
                        HBAnalytics.logEvent(activity, "ad", "match_bottom", "clicked")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "message: " + message)
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, "match_bottom", "failed")
                        HBAnalytics.logEvent(activity, "ad", "match_bottom", "failed")

                    }
                }, activity)
            }

        }, HBAdParams(adWidth, 0f))
    }

    /**
     * Shows a loading toast, loads a rewarded video, and calls verifyListener only from
     * onRewardVerify. A failed load, a failed show or a close without verification never runs the
     * caller's action. Every event name is prefixed with taskId.idName, so for example
     * TaskId.MATCH produces "<idName>_load", "<idName>_viewed" and so on.
     */
    fun loadRewardVideoAd(verifyListener: (() -> Unit), taskId: TaskId) {
        // 加载广告
        Toast.makeText(activity, "加载中，请稍等", Toast.LENGTH_LONG).show()
        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_load")
        // The reward video placement comes from Constants, shared with any other caller that uses
        // the same placement.
        HBRewardVideoAdManager.loadAd(activity, Constants.adPlacementRewardVideo, object : HBAdLoadListener<HBRewardVideoAd> {
            // A load failure shows a toast and logs an "_error" event. verifyListener is not
            // called, so no join request is sent.
            override fun onFailed(message: String) {
                DebugLog.d(TAG, "RewardVideo onFailed message:" + message)
                Toast.makeText(activity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
                HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_error")
            }

            override fun onSucceed(ad: HBRewardVideoAd) {
                DebugLog.d(TAG, "RewardVideo onAdLoad")
                ad.show(object : HBRewardVideoAdListener {
                    override fun onAdViewed() {
                        DebugLog.d(TAG, "RewardVideo onAdViewed")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, "${taskId.idName}_viewed")
                        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_viewed")

                    }

                    override fun onAdClicked() {
                        DebugLog.d(TAG, "RewardVideo onAdClicked")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, "${taskId.idName}_clicked")
                        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_clicked")
                    }

                    // Completing the video is only logged. The reward action waits for
                    // onRewardVerify.
                    override fun onVideoComplete() {
                        DebugLog.d(TAG, "RewardVideo onVideoComplete")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, "${taskId.idName}_completed")
                        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_completed")
                    }

                    // This is the only callback that runs the caller's action, such as the join
                    // request in the entry button handler.
                    override fun onRewardVerify() {
                        DebugLog.d(TAG, "RewardVideo onRewardVerify")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, "${taskId.idName}_reward_verify")
                        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_reward_verify")
                        verifyListener()
                    }

                    // A show failure uses the same "_error" event name as a load failure, so the
                    // two cannot be told apart in analytics.
                    override fun onAdFailed(message: String) {
                        DebugLog.d(TAG, "RewardVideo onAdFailed message:" + message)
                        Toast.makeText(activity, "视频播放失败，请稍后重试。", Toast.LENGTH_LONG).show()
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, "${taskId.idName}_error")
                        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_error")
                    }

                    // Closing logs an event and nothing else. Whether the reward ran depends only
                    // on whether onRewardVerify fired before this.
                    override fun onAdClose() {
                        DebugLog.d(TAG, "RewardVideo onAdClose")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementRewardVideo, "${taskId.idName}_closed")
                        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementRewardVideo, "${taskId.idName}_closed")
                    }
                }, activity)
            }
        })
    }

    /**
     * Runs on every resume, so the step report is sent each time the screen comes back, not once
     * per day.
     */
    override fun onResume() {
        super.onResume()
        // Light status bar text is set again on each resume rather than once.
        ImmersionBar.with(this).statusBarDarkFont(false).init()

        // Sends today's step count from WalkManager to the match service. The reply is only
        // logged, and nothing on screen changes here; screen state is refreshed by
        // requestMatchInfo.
        MatchRequestHelper.reportSteps(WalkManager.getTodayStep(), object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                Log.d(TAG, "resultData.code:${resultData.msg}")
            }
        })

        // The "viewed" event is counted once per resume.
        HBAnalytics.logEvent(activity, "match_fragment", "viewed")
    }

    /**
     * Wires all click listeners, then starts the first requestMatchInfo, then the optional banner,
     * and finally sets the tab labels from the step constants.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Viewing past records needs a login. Otherwise a dialog offers to open the login path
        // screen, and cancelling does nothing.
        requireView().findViewById<ImageView>(R.id.matchRecordButton).setOnClickListener {
            if (UserInfoManager.isLogin()) {
                startActivity(SingleTopIntent(activity, MatchRecordActivity::class.java))
            } else {
                val alert = SimpleAlert(activity, "查看参赛记录需要登录哦", "去登录", "取消")
                alert.setConfirmListener {
                    startActivity(SingleTopIntent(activity, LoginPathChooseActivity::class.java))
                }
                activity.showDialog(alert)
            }
        }
        requireView().findViewById<ImageView>(R.id.matchRuleButton).setOnClickListener {
            startActivity(SingleTopIntent(activity, MatchRuleActivity::class.java))
        }
        // A logged-out user gets the login dialog and the handler returns before the status is
        // checked.
        requireView().findViewById<TextView>(R.id.entryButton).setOnClickListener {
            if (!UserInfoManager.isLogin()) {
                val alert = SimpleAlert(activity, "参加挑战赛需要登录哦", "去登录", "取消")
                alert.setConfirmListener {
                    startActivity(SingleTopIntent(activity, LoginPathChooseActivity::class.java))
                }
                activity.showDialog(alert)
                return@setOnClickListener
            }
            // The action depends on the status from the last requestMatchInfo reply. Until a newer
            // reply arrives, the tap acts on possibly stale state.
            when (status) {
                // A user who has not joined, or who failed the last challenge, can join again.
                // With the reward video placement enabled, the join runs only after the video's
                // reward is verified.
                STATUS_UNJOIN, STATUS_UNCOMPLETED -> {
                    if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                        // The join request is built inside the verify callback, so selectedType is
                        // read when the reward is verified, not when the button was tapped.
                        loadRewardVideoAd({
                            MatchRequestHelper.joinMatch(selectedType, object : BaseCallback() {
                                override fun onResponseSucceed(resultData: ResultData) {
                                    if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                        val data = resultData.data as JSONObject
                                        // The coin balance is overwritten with the server's total.
                                        // It falls back to 0 if the "coins" field is missing.
                                        UserInfoManager.coins = data.optInt("coins", 0)
                                        // The alert shows the current stage and the coins granted
                                        // for joining ("incr_coins", 0 if missing).
                                        val alert = MatchEnterSuccessAlert(stage, data.optInt("incr_coins"), activity)
                                        activity.showDialog(alert)
                                        // The state is refetched so the button label moves on from
                                        // the join state and the countdown restarts.
                                        requestMatchInfo()
                                    } else {
                                        Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
                                    }
                                }
                            })
                        }, TaskId.MATCH)
                    } else {
                        // With the video placement disabled, the same join request and reply
                        // handling run at once, without an ad.
                        MatchRequestHelper.joinMatch(selectedType, object : BaseCallback() {
                            override fun onResponseSucceed(resultData: ResultData) {
                                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                    val data = resultData.data as JSONObject
                                    UserInfoManager.coins = data.optInt("coins", 0)
                                    val alert = MatchEnterSuccessAlert(stage, data.optInt("incr_coins"), activity)
                                    activity.showDialog(alert)
                                    requestMatchInfo()
                                } else {
                                    Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                    }
                }
                // Joined, challenge in progress and goal reached only show a toast. The server
                // moves these states forward.
                STATUS_JOIN -> {
                    Toast.makeText(activity, "报名成功，记得明天来参赛哦~", Toast.LENGTH_LONG).show()
                }
                STATUS_MATCHING -> {
                    Toast.makeText(activity, "挑战进行中，加油哦~", Toast.LENGTH_LONG).show()
                }
                STATUS_REPORTED -> {
                    Toast.makeText(activity, "挑战已达标，记得明天来领取金币哦~", Toast.LENGTH_LONG).show()
                }
                STATUS_WAITING_FETCH -> {
                    // Claims the reward. On success the balance is replaced, a coin alert is shown
                    // and the state is refetched, which should move the status past
                    // STATUS_WAITING_FETCH.
                    MatchRequestHelper.fetchChallengeCoins(object : BaseCallback() {
                        override fun onResponseSucceed(resultData: ResultData) {
                            if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                val data = resultData.data as JSONObject
                                UserInfoManager.coins = data.optInt("coins", 0)
                                val successAlert = GetCoinsSuccessAlert(activity, data.optInt("incr_coins"), false)
                                // An interstitial is attached to the alert's close button only
                                // when double-coins mode equals HomeFragment.DOUBLE_COINS_ENABLE
                                // and the "close_interstitial" placement is enabled. Otherwise
                                // closing the alert shows no ad.
                                if (UserInfoManager.userInfo?.doubleCoinsModeEnable == HomeFragment.DOUBLE_COINS_ENABLE && HBInterstitialAdManager.isAdPlacementEnable("close_interstitial")) {
                                    successAlert.setCloseButtonClickedListener {
                                        showInterstitialAd("close_interstitial")
                                    }
                                }
                                // The alert's owner activity is set before it is handed to
                                // showDialog.
                                successAlert.ownerActivity = activity
                                activity.showDialog(successAlert)
                                requestMatchInfo()
                            } else {
                                Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    })
                }
                // A user who has already collected the reward can start a new challenge. This uses
                // the same video-gated or direct join flow as STATUS_UNJOIN.
                STATUS_COMPLETED -> {
                    if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                        loadRewardVideoAd({
                            MatchRequestHelper.joinMatch(selectedType, object : BaseCallback() {
                                override fun onResponseSucceed(resultData: ResultData) {
                                    if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                        val data = resultData.data as JSONObject
                                        UserInfoManager.coins = data.optInt("coins", 0)
                                        val alert = MatchEnterSuccessAlert(stage, data.optInt("incr_coins"), activity)
                                        activity.showDialog(alert)
                                        requestMatchInfo()
                                    } else {
                                        Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
                                    }
                                }
                            })
                        }, TaskId.MATCH)
                    } else {
                        MatchRequestHelper.joinMatch(selectedType, object : BaseCallback() {
                            override fun onResponseSucceed(resultData: ResultData) {
                                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                                    val data = resultData.data as JSONObject
                                    UserInfoManager.coins = data.optInt("coins", 0)
                                    val alert = MatchEnterSuccessAlert(stage, data.optInt("incr_coins"), activity)
                                    activity.showDialog(alert)
                                    requestMatchInfo()
                                } else {
                                    Toast.makeText(activity, resultData.msg, Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                    }
                }
            }
        }
        // Selects the 1000-step challenge by restyling both tabs: the selected one is bold at
        // 17sp, the other normal at 15sp. The description uses the last fetched amounts, so a tap
        // before the first reply shows 0 coins.
        requireView().findViewById<TextView>(R.id.tab1).setOnClickListener {
            selectedType = 1
            requireView().findViewById<TextView>(R.id.tab1).setBackgroundResource(R.drawable.bg_tab_selected)
            requireView().findViewById<TextView>(R.id.tab1).setTextColor(resources.getColor(R.color.tab_selected_color))
            requireView().findViewById<TextView>(R.id.tab1).setTypeface(Typeface.DEFAULT_BOLD)
            requireView().findViewById<TextView>(R.id.tab1).setTextSize(17f)
            requireView().findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.bg_tab_unselected)
            requireView().findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.tab_unselected_color))
            requireView().findViewById<TextView>(R.id.tab2).setTypeface(Typeface.DEFAULT)
            requireView().findViewById<TextView>(R.id.tab2).setTextSize(15f)
            requireView().findViewById<TextView>(R.id.desc1).setText("报名+${typeOneJoinCoins}金币 达标预估+${typeOneSuccessCoins}金币")
            requireView().findViewById<TextView>(R.id.step2Title).setText("完成1000步")
        }
        // This mirrors the tab1 handler for the 3000-step challenge, with selectedType 2 and the
        // type-two coin amounts.
        requireView().findViewById<TextView>(R.id.tab2).setOnClickListener {
            selectedType = 2
            requireView().findViewById<TextView>(R.id.tab1).setBackgroundResource(R.drawable.bg_tab_unselected)
            requireView().findViewById<TextView>(R.id.tab1).setTextColor(resources.getColor(R.color.tab_unselected_color))
            requireView().findViewById<TextView>(R.id.tab1).setTypeface(Typeface.DEFAULT)
            requireView().findViewById<TextView>(R.id.tab1).setTextSize(15f)
            requireView().findViewById<TextView>(R.id.tab2).setBackgroundResource(R.drawable.bg_tab_selected)
            requireView().findViewById<TextView>(R.id.tab2).setTextColor(resources.getColor(R.color.tab_selected_color))
            requireView().findViewById<TextView>(R.id.tab2).setTypeface(Typeface.DEFAULT_BOLD)
            requireView().findViewById<TextView>(R.id.tab2).setTextSize(17f)
            requireView().findViewById<TextView>(R.id.desc1).setText("报名+${typeTwoJoinCoins}金币 达标预估+${typeTwoSuccessCoins}金币")
            requireView().findViewById<TextView>(R.id.step2Title).setText("完成3000步")
        }
        // The listeners are already set when this runs, so a reply that arrives later only updates
        // the texts and fields they read.
        requestMatchInfo()
        // The banner loads only when its placement is enabled. Otherwise the ad container stays as
        // the layout defines it.
        if (HBExpressAdManager.isAdPlacementEnable("match_bottom")) {
            loadExpressAd()
        }
        // The tab labels come from MATCH_STEP1 and MATCH_STEP2, for example "1000步赛".
        requireView().findViewById<TextView>(R.id.tab1).setText("${MATCH_STEP1}步赛")
        requireView().findViewById<TextView>(R.id.tab2).setText("${MATCH_STEP2}步赛")
    }

    /**
     * Cancelling the timer stops onTick and onFinish from reaching requireView after the view is
     * destroyed. Both ads are released with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        interstitialAd?.release()
        expressAd?.release()
    }

    /**
     * Fetches the challenge state, copies it into the fields, updates every label and restarts the
     * countdown. It runs from onViewCreated, after a successful join or claim, and from the
     * timer's onFinish.
     */
    fun requestMatchInfo() {
        MatchRequestHelper.getMatchInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // A reply after the view is gone changes nothing and starts no timer.
                if (view == null) return
                // A reply with a code other than the success code changes nothing, and any running
                // countdown keeps going.
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                    val data = resultData.data as JSONObject
                    typeOneJoinCoins = data.optInt("signUpCoinsTypeOne")
                    typeOneSuccessCoins = data.optInt("successCoinsTypeOne")
                    typeTwoJoinCoins = data.optInt("signUpCoinsTypeTwo")
                    typeTwoSuccessCoins = data.optInt("successCoinsTypeTwo")
                    // Any missing numeric field falls back to 0, so a reply without "status" is
                    // treated as STATUS_UNJOIN.
                    status = data.optInt("status")
                    joinType = data.optInt("type")
                    stage = data.optString("period")
                    // The prize pool and the entrant count are shown but not kept in fields.
                    val totalCoins = data.optInt("totalCoins")
                    val userCount = data.optInt("userCount")
                    requireView().findViewById<TextView>(R.id.stageTextView).text = "${stage}期"
                    // The total coins are formatted by CommonUtils.formatString before they are
                    // shown.
                    requireView().findViewById<TextView>(R.id.totalCoinsTextView).text = CommonUtils.formatString(totalCoins)
                    requireView().findViewById<TextView>(R.id.entryPeopleNum).text = "${userCount}人报名参加"
                    requireView().findViewById<TextView>(R.id.entryPeopleNum2).text = "${userCount}人已报名参加"
                    // Only the selected type's amounts are shown. A selectedType other than 1 or 2
                    // would leave desc1 unchanged.
                    when (selectedType) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.desc1).text = "报名+${typeOneJoinCoins}金币 达标预估+${typeOneSuccessCoins}金币"
                        }
                        2 -> {
                            requireView().findViewById<TextView>(R.id.desc1).text = "报名+${typeTwoJoinCoins}金币 达标预估+${typeTwoSuccessCoins}金币"
                        }
                    }
                    // Each status sets the button label and the hint above the countdown. The hint
                    // says whether the countdown leads to the start of the challenge, to
                    // settlement or to the next sign-up.
                    when (status) {
                        STATUS_UNJOIN -> { // 未报名
                            // The label mentions watching a video only when the reward video
                            // placement is enabled, matching what the click handler will do.
                            if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                                requireView().findViewById<TextView>(R.id.entryButton).text = "观看视频 免费报名"
                            } else {
                                requireView().findViewById<TextView>(R.id.entryButton).text = "免费报名"
                            }
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距开赛还有:"
                        }
                        STATUS_JOIN -> { // 已报名，等待挑战
                            requireView().findViewById<TextView>(R.id.entryButton).text = "报名成功"
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距开赛还有:"
                        }
                        STATUS_MATCHING -> { // 挑战中
                            requireView().findViewById<TextView>(R.id.entryButton).text = "挑战进行中"
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距结算还有:"
                        }
                        STATUS_REPORTED -> { // 已达标，等待结算
                            requireView().findViewById<TextView>(R.id.entryButton).text = "挑战已达标"
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距结算还有:"
                        }
                        STATUS_WAITING_FETCH -> { // 未领取奖励
                            requireView().findViewById<TextView>(R.id.entryButton).text = "领取金币"
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距下期报名还有:"
                        }
                        STATUS_COMPLETED -> { // 已完成
                            requireView().findViewById<TextView>(R.id.entryButton).text = "金币已领取，再次挑战"
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距开赛还有:"
                        }
                        STATUS_UNCOMPLETED -> { // 未达标
                            requireView().findViewById<TextView>(R.id.entryButton).text = "挑战未达标，再次挑战"
                            requireView().findViewById<TextView>(R.id.entryTimeDesc).text = "距下期报名还有:"
                        }
                    }
                    // The old timer is cancelled before the field is replaced. Otherwise every
                    // refresh would leave another timer writing to the same text views.
                    timer?.cancel()
                    // The countdown runs until the end of the current day and ticks once a second.
                    // For example, at 23:00:00 it starts with about 3,600,000 ms left.
                    timer = object : CountDownTimer(HBDateUtil.getCurrentDayEnd() - System.currentTimeMillis(), 1000) {

                        override fun onTick(millisUntilFinished: Long) {
                            // For example, 3,725,000 ms gives 3725 s, so hour = 1, min = 3725/60 %
                            // 60 = 62 % 60 = 2 and the seconds become 3725 % 60 = 5.
                            var totalSecond = millisUntilFinished / 1000
                            val hour = totalSecond / 3600
                            val min = totalSecond / 60 % 60
                            totalSecond %= 60
                            // Values below 10 get a leading zero, so the example above shows "01",
                            // "02", "05". Hours of 10 or more are shown as they are.
                            requireView().findViewById<TextView>(R.id.hourTextView).text = if (hour >= 10) hour.toString() else "0${hour}"
                            requireView().findViewById<TextView>(R.id.minTextView).text = if (min >= 10) min.toString() else "0${min}"
                            requireView().findViewById<TextView>(R.id.secondTextView).text = if (totalSecond >= 10) totalSecond.toString() else "0${totalSecond}"
                        }

                        // At the end of the day the state is fetched again, and a successful reply
                        // starts a new countdown for the next day.
                        override fun onFinish() {
                            requestMatchInfo()
                        }
                    }
                    timer?.start()
                }
            }
        })
    }

    /**
     * Loads and shows an interstitial for the given placement. closeListener runs after the ad
     * closes, and failedListener runs on either a load failure or a show failure. Both are
     * optional, and the only shown caller passes neither.
     */
    private fun showInterstitialAd(adPlacement: String, closeListener: (() -> Unit)? = null, failedListener: (() -> Unit)? = null) {
        HBAnalytics.logEvent(activity, "ad", adPlacement, "load")
        HBInterstitialAdManager.loadAd(activity, adPlacement, object : HBAdLoadListener<HBInterstitialAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "loadAd onFailed adPlacement: $adPlacement, message: $message")
                // After a failed load a preload is requested for the same placement, so a later
                // call may find an ad ready.
                HBInterstitialAdManager.preloadAd(activity, adPlacement)
                HBAnalytics.logEvent(activity, "ad", adPlacement, "failed")
                failedListener?.invoke()
            }

            override fun onSucceed(ad: HBInterstitialAd) {
                // Any interstitial still held is released before the new one replaces it, so only
                // the latest is kept for onDestroyView.
                interstitialAd?.release()
                interstitialAd = ad
                interstitialAd?.show(object : HBInterstitialAdListener {
                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "ad show onFailed message: $message")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "failed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "failed")
                        // This is the second path that can run failedListener, so a caller cannot
                        // tell a load failure from a show failure.
                        failedListener?.invoke()
                    }

                    override fun onAdClosed() {
                        Log.d(TAG, "onAdClosed")
                        // The next ad for this placement is preloaded as soon as the current one
                        // closes, before closeListener runs.
                        HBInterstitialAdManager.preloadAd(activity, adPlacement)
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "closed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "closed")
                        closeListener?.invoke()
                    }

                    override fun onAdViewed() {
                        Log.d(TAG, "onAdViewed")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "viewed")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "viewed")
                    }

                    override fun onAdClicked() {
                        Log.d(TAG, "onAdClicked")
                        HBAnalytics.logEvent(activity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "clicked")
                        HBAnalytics.logEvent(activity, "ad", adPlacement, "clicked")
                    }
                }, activity)
            }
        })
    }
}
