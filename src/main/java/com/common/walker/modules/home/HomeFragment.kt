/*
 * Runs the home screen, which shows today's steps and a button to claim coins for them, random
 * coin bubbles, a check-in row, a task list, a breakthrough list and a bottom express ad. Server
 * responses from TaskRequestHelper refill lists that the adapters share by reference, and each
 * refill is followed by notifyDataSetChanged. Step views are redrawn from WalkManager when the
 * HBMMKV step key changes or a StepToCoinsRateChangedEvent arrives. Coin claims go through
 * activity.getCoins, after a limit alert when the amount is too high. The view-scoped EventBus
 * registration, step observer, handler posts and animators all start in onCreateView or
 * onViewCreated and are released in onDestroyView.
 */
package com.common.walker.modules.home

import android.animation.ValueAnimator
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.airbnb.lottie.RenderMode
import com.common.walker.Constants
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.CommonUtils
import com.common.walker.common.RefreshTaskEvent
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.StepToCoinsRateChangedEvent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.common.utils.AnimationUtil
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.earn.CheckInAdapter
import com.common.walker.modules.earn.CheckInfo
import com.common.walker.modules.earn.CheckStatus
import com.common.walker.modules.earn.Task
import com.common.walker.modules.earn.TaskAdapter
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.earn.getTaskId
import com.common.walker.modules.earn.getTaskStatus
import com.common.walker.modules.earn.getTaskType
import com.common.walker.modules.earn.TaskStatus
import com.common.walker.modules.earn.TaskType
import com.common.walker.modules.home.alert.GetCoinsLimitAlert
import com.common.walker.modules.home.view.FullyLinearLayoutManager
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.modules.login.PhoneNumOperationActivity
import com.common.walker.modules.match.MatchActivity
import com.common.walker.modules.me.InviteCodeActivity
import com.common.walker.modules.withdraw.WithdrawActivity
import com.common.walker.request.BaseCallback
import com.common.walker.request.MatchRequestHelper
import com.common.walker.request.ResultData
import com.common.walker.request.TaskRequestHelper
import com.common.walker.walk.WalkManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.AdVenderType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ruichengtaihe.walker.wxapi.WXManager

import kotlinx.android.synthetic.main.fragment_home.*

import java.io.IOException
import kotlin.math.floor
import kotlin.random.Random

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Needs onAttach to run before any other callback, because every method reads activity.
 */
class HomeFragment : Fragment() {

    companion object {
        const val TAG = "HomeFragment"

        /**
         * The claim button offers coins only while unclaimed steps exceed this count; at exactly
         * 100 it still shows the keep-going text.
         */
        const val INC_STEP_COINS = 100
        /**
         * The value of the user's doubleCoinsModeEnable that means the mode is on.
         */
        const val DOUBLE_COINS_ENABLE = 1
        const val MMKV_KEY_HAS_SHOWN_NEWER_RED_PAPER_ALERT = "MMKV_KEY_HAS_SHOWN_NEWER_RED_PAPER_ALERT"

        const val MMKV_LAST_CLICKED_GAME_OR_READ_BUBBLE_TIME = "MMKV_LAST_CLICKED_GAME_OR_READ_BUBBLE_TIME"
    }

    /**
     * Set by casting the attached context, so attaching to any host other than MainActivity throws
     * ClassCastException.
     */
    internal lateinit var activity: MainActivity
    /**
     * Created and started only when ads are enabled at view creation, and cancelled in
     * onDestroyView.
     */
    var matchImageViewAnimator: ValueAnimator? = null

    /**
     * Keeps every bubble animator that has been started, so a new run or onDestroyView can cancel
     * them.
     */
    private val randomCoinBubbleAnimators = arrayListOf<ValueAnimator>()

    /**
     * Maps a server position (1 to 4) to the bubble now shown for it. It is rebuilt on each
     * random-coins response, and its values are the bubbles that get animated.
     */
    private val randomCoinsBubbleMap = mutableMapOf<Int, TextView>()

    internal val breakthroughList = arrayListOf<BreakthroughInfo>()
    /**
     * The adapter holds this same list, so requestBreakthroughList clears and refills it in place
     * instead of replacing it.
     */
    internal val breakthroughAdapter = BreakthroughAdapter(breakthroughList)

    internal val checkList = arrayListOf<CheckInfo>()
    /**
     * Shared with the adapter in the same way; requestCheckInfo refills it in place, sorted by
     * day.
     */
    internal val checkAdapter = CheckInAdapter(checkList)

    internal val taskList = arrayListOf<Task>()
    /**
     * Shared with the adapter; requestTaskInfo refills it in place with only the tasks the screen
     * can handle.
     */
    private val taskAdapter = TaskAdapter(taskList)

    /**
     * Bound to the looper of the thread that creates the fragment. It carries the step observer
     * callbacks and the delayed task-list requests, and onDestroyView drops all of them.
     */
    internal val handler = Handler()

    /**
     * One bubble entry from the server, stored as its bubble's tag. Clearing the tag after a claim
     * makes later taps on that bubble do nothing.
     */
    data class RandomCoins(val taskId: Int, val taskType: Int, val coins: Int, val position: Int, val status: Int, val doubleCoinsEnable: Int)
    class RandomRead
    class RandomGame

    /**
     * Makes autoCheck act at most once per fragment instance, even when the check list is loaded
     * again later.
     */
    private var hasAutoChecked = false
    /**
     * 1-based day from the server's current_day, default 1, used as checkList[currentCheckDay - 1]
     * after the list is sorted by day.
     */
    internal var currentCheckDay = 1
    private var getCoinButtonScaleAnimator: ValueAnimator? = null
    /**
     * Built in onCreateView and unregistered in onDestroyView, so each created view registers
     * exactly one observer.
     */
    private var stepObserver: ContentObserver? = null

    var expressAd: HBExpressAd? = null

    /**
     * Drops a task-list request while one is already running; both the failure and the success
     * callback clear it.
     */
    private var isRequestingTaskData = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView, so events only reach the fragment while it
        // has a view.
        EventBus.getDefault().register(this)
        // Built on handler, so onChange runs on the handler's looper, where the step views can be
        // updated.
        stepObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                refreshStepInfo()
            }
        }
        // Each change reported for the MMKV_TODAY_STEP key redraws the step count, the claim
        // button and the sport stats.
        stepObserver?.let {stepObserver ->
            HBMMKV.registerObserver(activity, stepObserver, "MMKV_TODAY_STEP")
        }

        // Not attached to the container here; the synthetic view properties can be used from
        // onViewCreated onwards.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each animator started for this view is cancelled below, so none keeps updating views
        // that are detached.
        cancelRandomCoinBubbleAnimation()
        cancelMainButtonAnimation()

        doubleCoinModeAnimationView?.cancelAnimation()

        // The null token removes every pending runnable, including the wall-clock re-polls from
        // requestTaskInfoAfterEarnPage.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        stepObserver?.let {stepObserver ->
            HBMMKV.unregisterObserver(activity, stepObserver)
        }
        breakthroughAdapter.cancelAnimation()
        matchImageViewAnimator?.cancel()
        // The express ad is only set if loadExpressAd ran, hence the null-safe call.
        expressAd?.release()
        BreakthroughAdHelper.destroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userInfoChangedEvent: UserInfoChangedEvent) {
        // A change to the user info can turn the double-coins mode on or off and change the coins
        // and tasks on offer, so all three are reloaded.
        refreshDoubleCoinsView()
        requestRandomCoins()
        requestTaskInfoAfterEarnPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTaskEvent(event: RefreshTaskEvent) {
        requestTaskInfoAfterEarnPage()
    }

    /**
     * The hidden earn page asks for the same task list on the same events, and RequestManager's
     * throttle cancels a request to an endpoint asked for less than 10 ms before. So this page asks
     * 50 ms later on the wall clock that the throttle reads (the handler's clock alone may differ
     * from it, as under a test host), and both pages are reloaded.
     */
    private fun requestTaskInfoAfterEarnPage() {
        val askedAt = System.currentTimeMillis()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // When the handler fires before the wall clock has moved 50 ms, it polls again
                // every 10 ms. Example: asked at 1000, handler runs at wall time 1040, 40 < 50 so
                // it posts again; at 1050 requestTaskInfo runs.
                if (System.currentTimeMillis() - askedAt < 50) handler.postDelayed(this, 10) else requestTaskInfo()
            }
        }, 50)
    }

    override fun onResume() {
        super.onResume()

        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()

        // The coin balance and the double-coins entry are refreshed on every return to this
        // screen.
        activity.requestCoinsInfo()
        refreshDoubleCoinsView()

        // The result of the step report is only logged.
        MatchRequestHelper.reportSteps(WalkManager.getTodayStep(), ResumeCallback())

        // Back from the game task: the task list is reloaded once so its new status shows.
        if (startFromTask) {
            // The flag is cleared before the reload, so a later resume does not reload the list
            // again.
            startFromTask = false
            requestTaskInfo()
        }

        HBAnalytics.logEvent(activity, "home_fragment", "viewed")
    }

    /**
     * Wires the listeners first, then the ad-dependent sections, then starts the first data loads;
     * the task list gets its adapter before its first request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        withdrawButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(SingleTopIntent(activity, WithdrawActivity::class.java))
            }
        })

        // The double-coins Lottie animation loops from view creation until onDestroyView cancels
        // it.
        doubleCoinModeAnimationView?.setRenderMode(RenderMode.HARDWARE)
        doubleCoinModeAnimationView?.playAnimation()

        doubleCoinModeAnimationView?.setOnClickListener(DoubleCoinsModeClickListener(this))
        doubleCoinModeAnimationView?.addAnimatorListener(DoubleCoinAnimationListener(this))

        // Posted so that the setup runs only after the recycler view is attached.
        checkInRecyclerView?.post(CheckInSetup(this))

        sportInfoCardLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                expandSportCardInfo()
            }
        })

        // The ad flag is read only here, so a later change shows up only when the view is created
        // again.
        if (HBAdConfigManager.adEnable) {
            matchImageView?.visibility = View.VISIBLE
            matchImageView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(SingleTopIntent(activity, MatchActivity::class.java))
                }
            })

            // The match button pulses between scale 1 and 1.1, taking 800 ms each way and
            // reversing forever.
            matchImageViewAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
                duration = 800L
            }
            matchImageViewAnimator?.repeatCount = ValueAnimator.INFINITE
            matchImageViewAnimator?.repeatMode = ValueAnimator.REVERSE
            matchImageViewAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    matchImageView?.scaleX = animation.animatedValue as Float
                    matchImageView?.scaleY = animation.animatedValue as Float
                }
            })
            matchImageViewAnimator?.start()
        } else {
            matchImageView?.visibility = View.INVISIBLE
        }

        if (HBAdConfigManager.adEnable) {
            breakthroughLayout?.visibility = View.VISIBLE
            // The list's setup is posted to run after attachment, while the request starts at
            // once; a response that comes first still lands in the shared list.
            breakthroughRecyclerView?.post(BreakthroughSetup(this))
            requestBreakthroughList()
        } else {
            breakthroughLayout?.visibility = View.GONE
        }

        // The step figures are drawn at once from local counts, while the bubbles and check-in row
        // wait for their responses.
        requestRandomCoins()
        requestCheckInfo()
        refreshStepInfo()

        if (HBExpressAdManager.isAdPlacementEnable(Constants.adPlacementExpressHomeBottom)) {
            loadExpressAd()
        }

        // The interstitial is only preloaded here; this method does not show it.
        if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitialStepWithdraw)) {
            HBInterstitialAdManager.preloadAd(activity, Constants.adPlacementInterstitialStepWithdraw)
        }

        if (!HBAdConfigManager.adEnable) {
            // expandSportCardInfo toggles, so this single call flips the card away from the state
            // it has in the layout.
            expandSportCardInfo()
        }

        taskRecyclerView?.layoutManager = FullyLinearLayoutManager(activity)
        taskRecyclerView?.adapter = taskAdapter
        taskAdapter.setOnItemClickListener(TaskItemClick(this))
        requestTaskInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(stepToCoinsRateChangedEvent: StepToCoinsRateChangedEvent) {
        refreshStepInfo()
    }

    private fun refreshDoubleCoinsView() {
        // The entry turns the mode on, so it shows only while the mode is off.
        doubleCoinModeLayout?.visibility = if (UserInfoManager.userInfo?.doubleCoinsModeEnable == DOUBLE_COINS_ENABLE) View.GONE else View.VISIBLE
    }

    private fun requestRandomCoins() {
        TaskRequestHelper.getRandomCoinsInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // The cast throws ClassCastException if the server sends anything but a JSONArray.
                val data = resultData.data as JSONArray
                // Each bubble of the layout stands for one position, 1 to 4; a position the server
                // does not list stays hidden.
                val bubbles = listOf(randomCoinsBubble1, randomCoinsBubble2, randomCoinsBubble3, randomCoinsBubble4)
                // Hiding all four first removes bubbles that an earlier response showed but this
                // one leaves out.
                bubbles.forEach { it?.visibility = View.INVISIBLE }
                randomCoinsBubbleMap.clear()
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    // optInt gives 0 for a missing key, so an entry without a position maps to
                    // index -1 and is skipped below.
                    val randomCoins = RandomCoins(item.optInt("task_id"), item.optInt("task_type"), item.optInt("coins"), item.optInt("position"), item.optInt("status"), item.optInt("is_double"))
                    // Example: position 3 uses the third bubble, while position 0 or 5 finds no
                    // bubble and is skipped.
                    val bubble = bubbles.getOrNull(randomCoins.position - 1) ?: continue
                    bubble.text = "+${randomCoins.coins}"
                    bubble.tag = randomCoins
                    bubble.visibility = View.VISIBLE
                    // The tag is read at tap time, so once a claim clears it the bubble ignores
                    // further taps.
                    bubble.setOnClickListener { view -> (view.tag as? RandomCoins)?.let { getRandomCoins(view, it) } }
                    // When two entries share a position, the later one overwrites both the
                    // bubble's text and its map slot.
                    randomCoinsBubbleMap[randomCoins.position] = bubble
                }
                // Animations restart for exactly the bubbles shown by this response.
                startRandomCoinBubbleAnimation()
            }
        })
    }

    private fun cancelRandomCoinBubbleAnimation() {
        for (animator in randomCoinBubbleAnimators) {
            animator.cancel()
        }
    }

    private fun cancelMainButtonAnimation() {
        getCoinButtonScaleAnimator?.cancel()
    }

    fun getRandomCoins(randomCoinsBubble: View, randomCoins: RandomCoins, limitEnable: Boolean = true) {
        // Over the limit, only the alert shows and nothing is claimed; its confirm action can call
        // again with limitEnable false to skip this check.
        if (GetCoinsLimitHelper.isLimitToGetRandomCoins(randomCoins.coins) && limitEnable) {
            val alert = GetCoinsLimitAlert(activity, GetCoinsLimitAlert.LimitType.RANDOM_COINS_LIMIT, randomCoins.coins)
            alert.setConfirmButtonClickedListener(RandomCoinsAdAction(this, randomCoinsBubble, randomCoins))
            alert.show()
            return
        }

        try {
            // The coin sound comes from the app's raw resource and plays on the music stream.
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setDataSource(activity, Uri.parse("android.resource://" + activity.packageName + "/" + R.raw.coin))
            mediaPlayer.prepare()
            mediaPlayer.setOnCompletionListener(RandomCoinsCompletionListener(mediaPlayer))

            val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            // The sound follows the current music volume: for example, 7 of 15 gives 0.467 for
            // both channels.
            val volume = streamVolume.toFloat() / streamMaxVolume

            mediaPlayer.setVolume(volume, volume)
            mediaPlayer.start()
        } catch (e: IOException) {
            // Only an IOException is caught; the claim below still goes ahead without the sound.
            reportException(e)
        }
        // The bubble fades and loses its tag before the server answers, so it cannot be claimed
        // twice while the request runs.
        AnimationUtil.fadeOutAnim(randomCoinsBubble)
        randomCoinsBubble.tag = null
        activity.getCoins(TaskType.RANDOM_COINS, TaskId.RANDOM_COINS, position = randomCoins.position, listener = RandomCoinsLimitAction)
        HBAnalytics.logEvent(activity, "random_coins", "clicked", "position_${randomCoins.position}")
    }

    /**
     * Claims coins for the steps not yet claimed today. Callers pass limitedEnable false to skip
     * the confirmation for large amounts.
     */
    internal fun getStepCoins(limitedEnable: Boolean = true) {
        val todayStepInc = WalkManager.getTodayStepInc()
        // Steps above the single withdraw limit need a confirmation first
        if (todayStepInc > GetCoinsLimitHelper.getOnceStepsWithdrawLimit() && limitedEnable) {
            // The alert shows floor(steps / rate) coins; for example, 2500 steps at a rate of 10
            // gives 250.
            val alert = GetCoinsLimitAlert(activity, GetCoinsLimitAlert.LimitType.STEPS_LIMIT, floor(todayStepInc / UserInfoManager.stepToCoinsRate).toInt())
            alert.setConfirmButtonClickedListener(StepCoinsAction(this))
            activity.showDialog(alert)
            return
        }
        // The step count claimed is the one at the request, recorded once the server grants it: a
        // refused or failed claim leaves the steps unclaimed.
        val todayStep = WalkManager.getTodayStep()
        activity.getCoins(TaskType.STEP_WITHDRAW_COINS, TaskId.STEP_WITHDRAW_COINS, steps = todayStepInc, listener = {
            WalkManager.setLastGetCoinsStep(todayStep)
            refreshStepInfo()
        })
    }

    fun requestCheckInfo() {
        TaskRequestHelper.getCheckList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data as JSONObject

                // getJSONArray throws JSONException when sign_info is missing; the check list
                // keeps its previous content.
                val signInfoJSONArray = data.getJSONArray("sign_info")
                checkList.clear()
                for (i in 0 until signInfoJSONArray.length()) {
                    val taskId = signInfoJSONArray.getJSONObject(i).optInt("task_id")
                    val taskType = signInfoJSONArray.getJSONObject(i).optInt("task_type")
                    val signDay = signInfoJSONArray.getJSONObject(i).optInt("sign_day")
                    val signStatus = signInfoJSONArray.getJSONObject(i).optInt("isSign")
                    val signCoins = signInfoJSONArray.getJSONObject(i).optInt("coins")
                    val doubleCoinsEnable = signInfoJSONArray.getJSONObject(i).optInt("is_double")
                    // Any isSign other than 0 counts as checked, and only is_double equal to 1
                    // marks the day as double.
                    checkList.add(CheckInfo(signDay, if (signStatus == 0) CheckStatus.NOT_CHECKED else CheckStatus.CHECKED, signCoins, taskId, taskType, doubleCoinsEnable == 1))
                }
                // Sorting by day lets currentCheckDay index the list directly; lists with 0 or 1
                // entries are left as they are.
                checkList.takeIf {it.size > 1}?.sortBy { it.day }

                checkedDays = data.optInt("sign_days", 0)
                checkInDays?.text = checkedDays.toString()
                currentCheckDay = data.optInt("current_day", 1)
                checkAdapter.currentCheckDay = currentCheckDay
                // Running cell animations are cancelled before the rebind, so the new data is not
                // drawn under old animations.
                checkAdapter.cancelAnimation()
                checkAdapter.notifyDataSetChanged()

                // A response that arrives while the page is hidden or paused does not check in,
                // and hasAutoChecked stays false for a later load.
                if (isVisible && isResumed) {
                    autoCheck()
                }
            }
        })
    }

    /**
     * Lists only tasks whose id, type and status are all known, and drops ad tasks whose ads are
     * disabled.
     */
    internal fun requestTaskInfo() {
        if (isRequestingTaskData) {
            return
        }
        isRequestingTaskData = true

        TaskRequestHelper.getTaskList(object : BaseCallback() {
            override fun onResponseFailed() {
                isRequestingTaskData = false
            }

            override fun onResponseSucceed(resultData: ResultData) {
                isRequestingTaskData = false
                val data = resultData.data as JSONArray
                taskList.clear()
                for (i in 0 until data.length()) {
                    val taskId = getTaskId(data.getJSONObject(i).optInt("id"))
                    val taskType = getTaskType(data.getJSONObject(i).optInt("task_type"))
                    val taskStatus = getTaskStatus(data.getJSONObject(i).optInt("status"))

                    if (taskId != TaskId.UNKNOWN && taskType != TaskType.UNKNOWN && taskStatus != TaskStatus.UNKNOWN) {
                        // The video task is dropped when its reward-video placement is disabled,
                        // so it cannot be chosen.
                        if (taskId == TaskId.WATCH_VIDEO_AD && !HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                            continue
                        }
                        if (taskId == TaskId.GAME_AD && !HBAdConfigManager.adEnable) {
                            continue
                        }
                        val bigTitle = data.getJSONObject(i).optString("big_title")
                        val smallTitle = data.getJSONObject(i).optString("small_title")
                        val doubleCoinsEnable = data.getJSONObject(i).optInt("is_double")
                        val coins = data.getJSONObject(i).optInt("coins")
                        val seconds = data.getJSONObject(i).optInt("seconds")
                        val doneCount = data.getJSONObject(i).optInt("done_count")
                        val upCount = data.getJSONObject(i).optInt("up_count")
                        // Only tasks that pass every check are added, so the adapter's positions
                        // can skip server indexes.
                        taskList.add(Task(taskId, bigTitle, smallTitle, coins, taskStatus, taskType, doubleCoinsEnable, seconds, doneCount, upCount))
                    }
                }
                taskAdapter.cancelAnimation()
                taskAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Shows the breakthrough levels and preloads an ad for each level whose status is not 0.
     */
    internal fun requestBreakthroughList() {
        TaskRequestHelper.getBreakthroughList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data as JSONArray
                // Gson maps each JSON entry onto BreakthroughInfo through its field names and
                // their annotations.
                val newList = Gson().fromJson(data.toString(), object : TypeToken<List<BreakthroughInfo>>() {}.type) as List<BreakthroughInfo>
                breakthroughList.clear()
                breakthroughList.addAll(newList)
                breakthroughAdapter.notifyDataSetChanged()
                breakthroughList.forEach {
                    // Levels with status 0 get no ad preload.
                    if (it.status == 0) {
                        return@forEach
                    }
                    // Each pair of ad type and vendor has its own preloaded placement; any other
                    // type or vendor preloads nothing.
                    when (it.adType) {
                        AdPlacementType.INTERSTITIAL.typeId -> {
                            when (it.vendorType) {
                                AdVenderType.TT.typeId -> {
                                    HBInterstitialAdManager.preloadAd(activity, "breakthrough_interstitial_tt")
                                }
                                AdVenderType.QQ.typeId -> {
                                    HBInterstitialAdManager.preloadAd(activity, "breakthrough_interstitial_qq")
                                }
                                else -> {

                                }
                            }
                        }
                        AdPlacementType.REWARD_VIDEO.typeId -> {
                            when (it.vendorType) {
                                AdVenderType.TT.typeId -> {
                                    HBRewardVideoAdManager.preloadAd(activity, "breakthrough_reward_video_tt")
                                }
                                AdVenderType.QQ.typeId -> {
                                    HBRewardVideoAdManager.preloadAd(activity, "breakthrough_reward_video_qq")
                                }
                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun autoCheck() {
        if (checkList.isEmpty()) {
            return
        }

        // Check in automatically once for the current day if it is not checked yet
        if (currentCheckDay > 0 && checkList.size >= currentCheckDay && !hasAutoChecked) {
            // Set before the status test, so a day that is already checked also uses up the single
            // automatic attempt.
            hasAutoChecked = true
            val checkInfo = checkList[currentCheckDay - 1]
            if (checkInfo.isCheck == CheckStatus.NOT_CHECKED) {
                check(checkInfo)
            }
        }
    }

    internal fun check(checkInfo: CheckInfo) {
        // The day's task type, id and day number go to the server; CheckCallback gets the same
        // CheckInfo back.
        TaskRequestHelper.check(checkInfo.taskType, checkInfo.taskId, checkInfo.day, callback = CheckCallback(this, checkInfo))
    }

    /**
     * Toggles the sport card between the chart and the collapsed row with its divider line.
     */
    private fun expandSportCardInfo() {
        if (sportChart?.visibility == View.GONE) {
            sportChart?.visibility = View.VISIBLE

            expandLayout?.visibility = View.GONE
            expandLine?.visibility = View.GONE

            // The chart is redrawn on opening, since refreshStepInfo only updates it while it is
            // visible.
            sportChart?.updateSportChart()
        } else {
            expandLayout?.visibility = View.VISIBLE
            expandLine?.visibility = View.VISIBLE

            sportChart?.visibility = View.GONE
        }
    }

    /**
     * Redraws every step-derived view from WalkManager; it runs when the view is created, on step
     * key changes, on rate events and after a step claim.
     */
    private fun refreshStepInfo() {
        todayStepCount?.text = WalkManager.getTodayStep().toString()

        if (WalkManager.getTodayStepInc() > INC_STEP_COINS) {
            // Example: 2500 unclaimed steps at a rate of 10 give a label for 250 coins. The
            // listener is replaced on each refresh, so only the latest one stays attached.
            mainButton?.text = "领取${floor(WalkManager.getTodayStepInc() / UserInfoManager.stepToCoinsRate).toInt()}金币"
            mainButton?.setOnClickListener(StepWithdrawClickListener(this))
            startMainButtonAnimation()
            HBAnalytics.logEvent(activity, TAG, "CanWithdrawMainButtonClicked")
        } else {
            mainButton?.text = "继续努力"
            mainButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Toast.makeText(activity, "快去多多运动吧~", Toast.LENGTH_LONG).show()
                }
            })
            cancelMainButtonAnimation()
            HBAnalytics.logEvent(activity, TAG, "KeepGoingMainButtonClicked")
        }

        // Distance and calories are shown with two decimals, while hours and minutes come from the
        // same step count.
        kilometreTextView?.text = String.format("%.2f", CommonUtils.getDistanceByStep(WalkManager.getTodayStep()))
        hourTextView?.text = CommonUtils.getTimeByStep(WalkManager.getTodayStep()).hour.toString()
        minTextView?.text = CommonUtils.getTimeByStep(WalkManager.getTodayStep()).min.toString()
        calorieTextView?.text = String.format("%.2f", CommonUtils.getCalorieByStep(WalkManager.getTodayStep()))

        // A hidden chart is skipped; expandSportCardInfo redraws it when it opens.
        if (sportChart?.visibility == View.VISIBLE) {
            sportChart?.updateSportChart()
        }
    }

    private fun startMainButtonAnimation() {
        // The previous animator is cancelled first, so repeated step refreshes do not stack pulses
        // on the button.
        getCoinButtonScaleAnimator?.cancel()
        getCoinButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f)
        getCoinButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
        getCoinButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
        getCoinButtonScaleAnimator?.duration = 800
        getCoinButtonScaleAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mainButton?.scaleX = animation.animatedValue as Float
                mainButton?.scaleY = animation.animatedValue as Float
            }
        })
        getCoinButtonScaleAnimator?.start()
    }

    private fun startRandomCoinBubbleAnimation() {
        // These animators stay in the list after cancelling, and the new ones are appended to it.
        for (animator in randomCoinBubbleAnimators) {
            animator.cancel()
        }
        for (it in randomCoinsBubbleMap.values) {
            val duration = 800L
            // Each bubble moves between 1 and 4 dp converted to pixels, reversing every 800 ms.
            val randomCoinBubbleAnimator = ValueAnimator.ofFloat(1f, HBDisplayUtil.dp2Px(activity, 4f)).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                // A random delay below 800 ms puts the bubbles out of step with one another.
                startDelay = Random.nextLong(duration)
                this.duration = duration
            }
            randomCoinBubbleAnimator.addUpdateListener(BubbleAnimatorListener(it))
            randomCoinBubbleAnimator.start()
            randomCoinBubbleAnimators.add(randomCoinBubbleAnimator)
        }
    }

    private fun loadExpressAd() {
        // Example: a 1080 px screen at density 3 has 24 dp equal to 72 px, so 1080 - 144 = 936 px,
        // which is 312 dp of ad width.
        val adWidth = HBDisplayUtil.px2Dp(activity, HBDisplayUtil.screenWidth(activity) - 2 * HBDisplayUtil.dp2Px(activity, 24f))
        HBAnalytics.logEvent(activity, "ad", Constants.adPlacementExpressHomeBottom, "load")
        HBExpressAdManager.loadAd(activity, Constants.adPlacementExpressHomeBottom, ExpressAdLoadListener(this), HBAdParams(adWidth, 0f))
    }

    /**
     * Starts the action for a task row. The first when makes the account-binding and invite-code
     * tasks require a login, and the second opens the screen or flow for the task's id.
     */
    internal fun todoTask(task: Task) {
        when (task.id) {
            TaskId.BIND_PHONE, TaskId.BIND_WEIXIN, TaskId.INPUT_INVITE_CODE -> {
                if (!UserInfoManager.isLogin()) {
                    // A logged-out user only gets this dialog and its login path; the task's own
                    // action does not run.
                    activity.showDialog(SimpleAlert(activity, "需要登录后才能做该任务哦~", "去登录", "取消").apply {
                        setConfirmListener {
                            activity.startActivity(SingleTopIntent(activity, LoginPathChooseActivity::class.java))
                        }
                    })
                    return
                }
            }
            else -> {}
        }

        when (task.id) {
            TaskId.FIRST_TIME_WITHDRAW -> {
                activity.startActivity(SingleTopIntent(activity, WithdrawActivity::class.java))
            }
            TaskId.BIND_PHONE -> {
                activity.startActivity(SingleTopIntent(activity, PhoneNumOperationActivity::class.java).putExtra("EXTRA_BIND_PHONE_NUM", true))
            }
            TaskId.BIND_WEIXIN -> {
                WXManager.tryToBind(activity)
            }
            TaskId.INPUT_INVITE_CODE -> {
                startActivity(SingleTopIntent(activity, InviteCodeActivity::class.java))
            }
            TaskId.INVITE_FRIEND -> {
                WXManager.inviteFriend(activity, 100)
            }
            TaskId.SHARE_TO_FRIEND -> {
                WXManager.inviteFriend(activity, 101)
            }
            TaskId.WATCH_VIDEO_AD -> {
                activity.loadRewardVideoAd(TodoTaskCoinsAction(this, task), task.id)
            }
            TaskId.GAME_AD -> {
                activity.showGameAd()
                // Marks the game launch, so the next onResume reloads the task list once.
                startFromTask = true
            }
            else -> {}
        }
    }

    /**
     * Set only by the game task and cleared by onResume.
     */
    var startFromTask = false
    /**
     * Days checked in so far, from sign_days with default 0, shown in checkInDays.
     */
    var checkedDays = 0
}
