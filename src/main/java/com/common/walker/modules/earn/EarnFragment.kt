/*
 * Drives the earn screen, which shows a check-in row, a sport task list, a daily task list, coin
 * labels and an optional bottom express ad. Each list is filled by its own server request, whose
 * callback clears and refills the list shared with its adapter and then redraws it. Taps on a row
 * open an activity, start an ad or claim coins through MainActivity, and the claim's callback
 * reloads the affected list. EventBus events from elsewhere trigger the same reloads and label
 * updates, and the subscription lasts as long as the view. Check-in also happens automatically, at
 * most once per fragment instance, when the current day is still unchecked.
 */
package com.common.walker.modules.earn

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.walker.Constants
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.CoinsChangedEvent
import com.common.walker.common.OnItemClickListener
import com.common.walker.common.RefreshTaskEvent
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.common.WXShareSuccessEvent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.home.NonScrollingLinearLayoutManager
import com.common.walker.modules.home.view.FullyLinearLayoutManager
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.modules.login.PhoneNumOperationActivity
import com.common.walker.modules.me.InviteCodeActivity
import com.common.walker.modules.withdraw.WithdrawActivity
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.TaskRequestHelper
import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ruichengtaihe.walker.wxapi.WXManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class EarnFragment : Fragment() {

    companion object {
        const val TAG = "EarnFragment"
    }

    /**
     * Set in onAttach, so the host must be a MainActivity. Its reward video, coin claiming,
     * interstitial and dialog helpers are used throughout.
     */
    internal lateinit var mainActivity: MainActivity
    /**
     * Set when the game ad task starts, so the next onResume reloads the task list once.
     */
    private var startFromTask = false

    /**
     * Never reset, so automatic check-in is attempted at most once per fragment instance.
     */
    private var hasAutoChecked = false
    /**
     * One-based day taken from the server's current_day. autoCheck reads checkList[currentCheckDay
     * - 1], which relies on the sorted list holding one entry per day starting at day 1.
     */
    internal var currentCheckDay = 1
    /**
     * Days already checked in, read from sign_days. It is shown in checkInDays and passed, plus
     * one, to the check-in alert.
     */
    private var checkedDays = 0

    /**
     * Keep at most one sport request and one task request in flight. A call made while one is
     * pending is dropped rather than queued, and the flag is cleared on success or failure.
     */
    private var isRequestingSportData = false
    private var isRequestingTaskData = false

    /**
     * These lists belong to this fragment and are read by the adapters below and by
     * CheckInItemClickListener. Every refill must therefore be followed by notifyDataSetChanged.
     */
    internal val checkList = mutableListOf<CheckInfo>()
    private val sportList = mutableListOf<Task>()
    private val taskList = mutableListOf<Task>()

    private val checkAdapter = CheckInAdapter(checkList)
    private val sportAdapter = TaskAdapter(sportList)
    private val taskAdapter = TaskAdapter(taskList)

    /**
     * Kept so onDestroyView can release the ad that is being shown.
     */
    private var expressAd: HBExpressAd? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered with the view and unregistered in onDestroyView, so events are only delivered
        // while a view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_earn, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        expressAd?.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        // A user change reloads check-in and daily tasks; the sport list is left as it is.
        requestCheckInfo()
        requestTaskInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTaskEvent(event: RefreshTaskEvent) {
        requestSportInfo()
        requestTaskInfo()
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        // Runs on every resume but acts at most once. If the check list has not arrived yet,
        // requestCheckInfo calls it again when the data lands while the page is shown.
        autoCheck()
        // Only the first resume after starting the game ad task reloads the task list.
        if (startFromTask) {
            startFromTask = false
            requestTaskInfo()
        }
        HBAnalytics.logEvent(mainActivity, "earn_fragment", "viewed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.withdrawButton)?.setOnClickListener {
            startActivity(SingleTopIntent(mainActivity, WithdrawActivity::class.java))
        }

        requireView().findViewById<RecyclerView>(R.id.checkInRecyclerView)?.let { checkInRecyclerView ->
            checkInRecyclerView.post {
                checkInRecyclerView.layoutManager = NonScrollingLinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)
                // Set before the adapter, as the cells' widths are this width split among the days.
                checkAdapter.recyclerViewWidth = checkInRecyclerView.width
                checkInRecyclerView.adapter = checkAdapter
                // The listener reads checkList and currentCheckDay from this fragment at tap time,
                // so it always sees the latest reload.
                checkAdapter.setOnItemClickListener(CheckInItemClickListener(this))
            }
        }

        requireView().findViewById<RecyclerView>(R.id.taskRecyclerView)?.layoutManager = FullyLinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.taskRecyclerView)?.adapter = taskAdapter
        taskAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                val task = taskList[position]
                when (task.status) {
                    TaskStatus.TODO -> {
                        todoTask(task)
                        HBAnalytics.logEvent(mainActivity, "task", "clicked", "${task.id.idName}_todo")
                    }
                    TaskStatus.DONE -> HBAnalytics.logEvent(mainActivity, "task", "clicked", "${task.id.idName}_done")
                    TaskStatus.WAITING_TODO -> HBAnalytics.logEvent(mainActivity, "task", "clicked", "${task.id.idName}_waiting")
                    TaskStatus.CAN_GET -> {
                        // Claims the reward, then reloads the task list so the row shows its new
                        // status.
                        mainActivity.getCoins(task.type, task.id) {
                            requestTaskInfo()
                        }
                        HBAnalytics.logEvent(mainActivity, "task", "clicked", "${task.id.idName}_can_get")
                    }
                    else -> {}
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.sportRecyclerView)?.layoutManager = FullyLinearLayoutManager(mainActivity)
        requireView().findViewById<RecyclerView>(R.id.sportRecyclerView)?.adapter = sportAdapter
        sportAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                val task = sportList[position]
                when (task.status) {
                    TaskStatus.TODO -> {
                        todoTask(task)
                        HBAnalytics.logEvent(mainActivity, "sport", "clicked", "${task.id.idName}_todo")
                    }
                    TaskStatus.DONE -> HBAnalytics.logEvent(mainActivity, "sport", "clicked", "${task.id.idName}_done")
                    TaskStatus.WAITING_TODO -> HBAnalytics.logEvent(mainActivity, "sport", "clicked", "${task.id.idName}_waiting")
                    TaskStatus.CAN_GET -> {
                        // These five sport tasks play a reward video first when the sport
                        // placement is enabled, and coins are claimed only in the video callback.
                        // Other sport tasks, and these five when the placement is off, claim coins
                        // at once.
                        when (task.id) {
                            TaskId.SPORT_DRINK,
                            TaskId.SPORT_SWIM,
                            TaskId.SPORT_SETUP_PUSHUP,
                            TaskId.SPORT_WALK,
                            TaskId.SPORT_RUN -> {
                                if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideoSport)) {
                                    mainActivity.loadRewardVideoAd({
                                        mainActivity.getCoins(task.type, task.id) {
                                            requestSportInfo()
                                        }
                                    }, task.id, Constants.adPlacementRewardVideoSport)
                                } else {
                                    mainActivity.getCoins(task.type, task.id) {
                                        requestSportInfo()
                                    }
                                }
                            }
                            else -> {
                                mainActivity.getCoins(task.type, task.id) {
                                    requestSportInfo()
                                }
                            }
                        }
                        HBAnalytics.logEvent(mainActivity, "sport", "clicked", "${task.id.idName}_can_get")
                    }
                    else -> {}
                }
            }
        })

        // Initial loads. Each callback fills its own list whenever its response arrives,
        // independently of the others.
        requestCheckInfo()
        requestSportInfo()
        requestTaskInfo()

        // The bottom ad is requested only when its placement is enabled.
        if (HBExpressAdManager.isAdPlacementEnable("earn_bottom")) {
            loadExpressAd()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXShareSuccessEvent(event: WXShareSuccessEvent) {
        // Every share success event is claimed as the daily SHARE_TO_FRIEND task; both task lists
        // (this page's and the home page's) follow it.
        mainActivity.getCoins(TaskType.EVERY_DAY, TaskId.SHARE_TO_FRIEND) {
            // Posted instead of reloading directly, so every RefreshTaskEvent subscriber, this
            // fragment included, reloads its sport and task lists.
            EventBus.getDefault().post(RefreshTaskEvent())
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CoinsChangedEvent) {
        // Reads the totals from UserInfoManager, not from the event.
        requireView().findViewById<TextView>(R.id.myCoins)?.text = UserInfoManager.coins.toString()
        requireView().findViewById<TextView>(R.id.coinsToMoney)?.text = "≈${UserInfoManager.money}元"
    }

    private fun autoCheck() {
        // Guards the index below. For example, with currentCheckDay 3 the list needs at least 3
        // entries, and checkList[2], the third day after sorting, is used.
        if (checkList.isNotEmpty() && currentCheckDay > 0 && checkList.size >= currentCheckDay) {
            if (!hasAutoChecked) {
                // Set before the check so a later resume or data refresh never repeats it, even
                // when this day is already checked.
                hasAutoChecked = true
                val info = checkList[currentCheckDay - 1]
                if (info.isCheck == CheckStatus.NOT_CHECKED) {
                    check(info)
                }
            }
        }
    }


    private fun loadExpressAd() {
        // 2 * 24 为请求广告的左右边距，单位为 dp
        val adWidth = HBDisplayUtil.px2Dp(mainActivity, HBDisplayUtil.screenWidth(mainActivity) - 2 * HBDisplayUtil.dp2Px(mainActivity, 24f))
        val adParams = HBAdParams(width = adWidth,  height = 0f)
        HBAnalytics.logEvent(mainActivity, "ad", "earn_bottom", "load")
        HBExpressAdManager.loadAd(mainActivity, "earn_bottom", object: HBAdLoadListener<HBExpressAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "message $message")
                HBAnalytics.logEvent(mainActivity, "ad", "earn_bottom", "ad_failed")
            }

            override fun onSucceed(ad: HBExpressAd) {
                // With no view left or no adContainer in the layout, the ad is released, neither
                // stored nor shown.
                if (view?.findViewById<FrameLayout>(R.id.adContainer) == null) return ad.release()
                // Reveals the outer container; onAdFailed hides it again.
                requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.VISIBLE
                // Clears any earlier ad view before this one is shown.
                requireView().findViewById<FrameLayout>(R.id.adContainer)?.removeAllViews()
                expressAd = ad
                expressAd?.let {
                    it.show(requireView().findViewById<FrameLayout>(R.id.adContainer), object: HBExpressAdListener{
                        override fun onAdClicked() {
                            Log.d(TAG, "广告被点击")
                            // Each callback logs twice, once under the vendor type name and once
                            // for the placement as a whole.
                            HBAnalytics.logEvent(mainActivity, "ad_" + ad.adInfo.adVendorTypeName, "earn_bottom", "clicked")
                            HBAnalytics.logEvent(mainActivity, "ad", "earn_bottom", "clicked")
                        }

                        override fun onAdFailed(message: String) {
                            requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.GONE
                            Log.d(TAG, "message: $message")
                            HBAnalytics.logEvent(mainActivity, "ad_" + ad.adInfo.adVendorTypeName, "earn_bottom", "failed")
                            HBAnalytics.logEvent(mainActivity, "ad", "earn_bottom", "failed")
                        }

                        override fun onAdViewed() {
                            Log.d(TAG, "广告展示")
                            HBAnalytics.logEvent(mainActivity, "ad_" + ad.adInfo.adVendorTypeName, "earn_bottom", "viewed")
                            HBAnalytics.logEvent(mainActivity, "ad", "earn_bottom", "viewed")
                        }

                    }, mainActivity)
                }

            }
        }, adParams)
    }

    internal fun requestCheckInfo() {

        TaskRequestHelper.getCheckList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // The response is cast to a JSON object holding a sign_info array, and each entry
                // becomes one CheckInfo.
                val data = resultData.data as JSONObject
                val array = data.getJSONArray("sign_info")
                checkList.clear()
                val size = array.length()
                for (i in 0 until size) {
                    val taskId = array.getJSONObject(i).optInt("task_id")
                    val taskType = array.getJSONObject(i).optInt("task_type")
                    val day = array.getJSONObject(i).optInt("sign_day")
                    // An isSign of 0, or a missing isSign (optInt then returns 0), maps to
                    // NOT_CHECKED; any other value maps to CHECKED.
                    val status = array.getJSONObject(i).optInt("isSign") == 0
                    val coins = array.getJSONObject(i).optInt("coins")
                    // Doubling is offered only when is_double is exactly 1.
                    val doubleCoinEnable = array.getJSONObject(i).optInt("is_double") == 1
                    checkList.add(
                        CheckInfo(
                            day = day,
                            isCheck = if (status) CheckStatus.NOT_CHECKED else CheckStatus.CHECKED,
                            coins = coins,
                            taskId = taskId,
                            taskType = taskType,
                            doubleCoinsEnable = doubleCoinEnable
                        )
                    )
                }
                if (checkList.size > 1) {
                    // Sorted by day so that index currentCheckDay - 1 lines up with that day, as
                    // autoCheck expects.
                    checkList.sortBy { it.day }
                }
                checkedDays = data.optInt("sign_days", 0)
                view?.findViewById<TextView>(R.id.checkInDays)?.text = checkedDays.toString()
                // Defaults to day 1 when current_day is missing.
                currentCheckDay = data.optInt("current_day", 1)
                // The adapter keeps its own copy of the current day, so it is updated before the
                // redraw.
                checkAdapter.currentCheckDay = currentCheckDay
                checkAdapter.cancelAnimation()
                checkAdapter.notifyDataSetChanged()
                // Auto check-in runs here only while the page is on screen; otherwise onResume
                // does it later.
                if (isVisible && isResumed) {
                    autoCheck()
                }
            }
        })
    }

    internal fun requestSportInfo() {
        if (isRequestingSportData) return
        isRequestingSportData = true
        TaskRequestHelper.getSportTaskList(object : BaseCallback() {

            override fun onResponseFailed() {
                isRequestingSportData = false
            }

            override fun onResponseSucceed(resultData: ResultData) {
                isRequestingSportData = false
                val data = resultData.data as JSONArray
                sportList.clear()
                val size = data.length()
                for (i in 0 until size) {
                    val id = data.getJSONObject(i).optInt("id")
                    val taskType = data.getJSONObject(i).optInt("task_type")
                    val status = data.getJSONObject(i).optInt("status")
                    // Unlike the task list below, the sport list keeps entries whose id, type or
                    // status map to UNKNOWN.
                    val taskId = getTaskId(id)
                    val taskTypeAfterTransform = getTaskType(taskType)
                    val taskStatus = getTaskStatus(status)
                    sportList.add(
                        Task(
                            taskId,
                            data.getJSONObject(i).optString("big_title"),
                            data.getJSONObject(i).optString("small_title"),
                            data.getJSONObject(i).optInt("coins"),
                            taskStatus,
                            taskTypeAfterTransform,
                            data.getJSONObject(i).optInt("is_double"),
                            data.getJSONObject(i).optInt("seconds"),
                            data.getJSONObject(i).optInt("done_count"),
                            data.getJSONObject(i).optInt("up_count")
                        )
                    )
                }
                sportAdapter.cancelAnimation()
                sportAdapter.notifyDataSetChanged()
            }
        })
    }


    internal fun requestTaskInfo() {
        if (isRequestingTaskData) return
        isRequestingTaskData = true
        TaskRequestHelper.getTaskList(object : BaseCallback() {

            override fun onResponseFailed() {
                isRequestingTaskData = false
            }

            override fun onResponseSucceed(resultData: ResultData) {
                isRequestingTaskData = false
                val data = resultData.data as JSONArray
                taskList.clear()
                val size = data.length()
                for (i in 0 until size) {
                    val id = data.getJSONObject(i).optInt("id")
                    val taskType = data.getJSONObject(i).optInt("task_type")
                    val status = data.getJSONObject(i).optInt("status")
                    val taskId = getTaskId(id)
                    val taskTypeAfterTransform = getTaskType(taskType)
                    val taskStatus = getTaskStatus(status)
                    // A row is skipped when its id, type or status is unknown, or when the ad it
                    // relies on is disabled. That covers the video ad task without its reward
                    // placement and the game ad task while ads are off in the ad config.
                    if (taskId == TaskId.UNKNOWN
                        || taskTypeAfterTransform == TaskType.UNKNOWN
                        || taskStatus == TaskStatus.UNKNOWN
                        || (taskId == TaskId.WATCH_VIDEO_AD && !HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo))
                        || (taskId == TaskId.GAME_AD && !HBAdConfigManager.adEnable)) {
                        continue
                    }
                    taskList.add(
                        Task(
                            taskId,
                            data.getJSONObject(i).optString("big_title"),
                            data.getJSONObject(i).optString("small_title"),
                            data.getJSONObject(i).optInt("coins"),
                            taskStatus,
                            taskTypeAfterTransform,
                            data.getJSONObject(i).optInt("is_double"),
                            data.getJSONObject(i).optInt("seconds"),
                            data.getJSONObject(i).optInt("done_count"),
                            data.getJSONObject(i).optInt("up_count")
                        )
                    )
                }
                taskAdapter.cancelAnimation()
                taskAdapter.notifyDataSetChanged()
            }
        })
    }

    internal fun check(info: CheckInfo) {
        TaskRequestHelper.check(info.taskType, info.taskId, info.day, callback = object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // A refused check-in only shows the server's message.
                if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) {
                    Toast.makeText(mainActivity, resultData.msg, Toast.LENGTH_LONG).show()
                    return
                }
                // Credits the day's coins locally at once, then reloads the list from the server
                // to mark the day checked.
                UserInfoManager.coins += info.coins
                requestCheckInfo()
                // The alert gets the check-in count plus one; the reload's response later sets
                // checkedDays again from sign_days.
                val alert = CheckInAlert(mainActivity, info, ++checkedDays, info.doubleCoinsEnable)
                alert.setOwnerActivity(mainActivity)
                // Doubling plays a reward video whose completion claims the doubled coins for this
                // day and reloads the list. This is the same path as tapping an already checked
                // day.
                alert.setDoubleCoinButtonClickedListener {
                    mainActivity.loadRewardVideoAd({
                        mainActivity.getCoins(TaskType.CHECK_IN, TaskId.CHECK_IN, isDoubleCoinsRequest = true, day = info.day) {
                            requestCheckInfo()
                        }
                    }, TaskId.CHECK_IN)
                }
                // Closing the alert shows an interstitial only when that placement is enabled.
                if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitialCheckIn)) {
                    alert.setCloseButtonClickedListener {
                        mainActivity.showInterstitialAd(Constants.adPlacementInterstitialCheckIn)
                    }
                }
                alert.show()
            }
        })
    }


    internal fun todoTask(task: Task) {
        // Binding and invite code tasks need a logged-in user. Otherwise a login prompt is shown
        // and nothing else happens.
        if ((task.id == TaskId.BIND_PHONE
            ||task.id ==TaskId.BIND_WEIXIN
            ||task.id == TaskId.INPUT_INVITE_CODE) && !UserInfoManager.isLogin()) {
            val alert = SimpleAlert(mainActivity, "需要登录后才能做该任务哦~", "去登录", "取消")
            alert.setConfirmListener {
                mainActivity.startActivity(SingleTopIntent(mainActivity, LoginPathChooseActivity::class.java))
            }
            mainActivity.showDialog(alert)
            return
        }
        when (task.id) {
            TaskId.BIND_PHONE -> {
                mainActivity.startActivity(SingleTopIntent(mainActivity, PhoneNumOperationActivity::class.java).putExtra("EXTRA_BIND_PHONE_NUM", true))
            }
            TaskId.BIND_WEIXIN -> WXManager.tryToBind(mainActivity)
            TaskId.INPUT_INVITE_CODE -> startActivity(SingleTopIntent(mainActivity, InviteCodeActivity::class.java))
            TaskId.FIRST_TIME_WITHDRAW -> mainActivity.startActivity(SingleTopIntent(mainActivity, WithdrawActivity::class.java))
            TaskId.INVITE_FRIEND -> WXManager.inviteFriend(mainActivity, 100)
            TaskId.SHARE_TO_FRIEND -> WXManager.inviteFriend(mainActivity, 101)
            // Coins are claimed only from the reward video callback, after which the task list
            // reloads.
            TaskId.WATCH_VIDEO_AD -> mainActivity.loadRewardVideoAd({
                mainActivity.getCoins(task.type, task.id) {
                    requestTaskInfo()
                }
            }, task.id)
            TaskId.GAME_AD -> {
                mainActivity.showGameAd()
                // Tells onResume to reload tasks when the user comes back.
                startFromTask = true
            }
            TaskId.SPORT_WALK,
            TaskId.SPORT_SETUP_PUSHUP,
            TaskId.SPORT_DRINK,
            TaskId.SPORT_RUN,
            TaskId.SPORT_SWIM -> {
                // Reports one unit of the sport as done. On success the sport list reloads;
                // otherwise the server's message is shown.
                TaskRequestHelper.taskDone(task.type.value, task.id.value, 1, object : BaseCallback() {
                    override fun onResponseSucceed(resultData: ResultData) {
                        if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                            requestSportInfo()
                            Toast.makeText(mainActivity, "开始运动吧~", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(mainActivity, resultData.msg, Toast.LENGTH_LONG).show()
                        }

                    }
                })
                // The interstitial is shown at once, without waiting for the taskDone response.
                if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitialSport)) {
                    mainActivity.showInterstitialAd(Constants.adPlacementInterstitialSport)
                }
            }
            else -> {}
        }
    }

}
