/*
 * MainActivity hosts the four tab pages behind a bottom navigation bar and runs the launch
 * sequence: either the privacy alert, or a splash ad with a 3 s timeout, ending in a one-time
 * fade-out that starts the new-user red packet check and the upgrade check. It also holds the ad
 * and reward helpers that the rest of the screen uses. getCoins claims a task reward and shows the
 * matching alert, and it can chain a reward video whose verification calls getCoins again as a
 * double-coins request. Three server-supplied percentages decide at random whether an interstitial
 * is shown on a tab switch, on closing a coins alert, or on back press. A receiver registered only
 * between onResume and onPause logs home-key presses.
 */
package com.common.walker

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.common.walker.common.HuaweiFragmentChangedEvent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.common.utils.DeviceIdUtil
import com.common.walker.modules.earn.EarnFragment
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.earn.TaskType
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.modules.home.alert.PolicyAlert
import com.common.walker.modules.home.alert.RedPacketAlert
import com.common.walker.modules.home.alert.RedPacketGotAlert
import com.common.walker.modules.home.view.NoScrollViewPager
import com.common.walker.modules.luckdraw.GetFragmentSucceedAlert
import com.common.walker.modules.luckdraw.LuckDrawFragment
import com.common.walker.modules.me.MeFragment
import com.common.walker.modules.permission.PermissionManager
import com.common.walker.modules.upgrade.UpgradeManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.TaskRequestHelper
import com.common.walker.request.UserRequestHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.prinotec.cnadunion.adtype.splash.HBSplashAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBHandler
import com.lechuan.midunovel.view.FoxCustomerTm
import com.lechuan.midunovel.view.FoxNsTmListener
import com.lechuan.midunovel.view.video.bean.FoxResponseBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements HBHandler.IHandler so that messages sent through the handler field arrive in
 * handleMessage.
 */
class MainActivity : BaseActivity(), HBHandler.IHandler {

    companion object {
        const val TAG = "MainActivity"

        const val TAB_HOME = "TAB_HOME"
        const val TAB_EARN = "TAB_EARN"
        const val TAB_LUCK_DRAW = "TAB_LUCK_DRAW"
        const val TAB_VIDEO_FEED = "TAB_VIDEO_FEED"
        const val TAB_ME = "TAB_ME"
        /**
         * Message code for the splash timeout; sendEmptyMessageDelayed in onCreate sends it,
         * handleMessage acts on it and hideSplashAdContainer removes it.
         */
        const val MESSAGE_HIDE_SPLASH_AD_CONTAINER = 1000

        // TODO 启动页广告超时时长，3 秒
        const val DURATION_SPLASH_AD_TIME_OUT = 3000

        // TODO 新手红包是否已领取
        const val MMKV_KEY_RED_PACKAGE_FETCHED = "MMKV_KEY_RED_PACKAGE_FETCHED"

        // TODO 首次启动
        private const val MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH =
            "MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH"

        // TODO 第一次获取焦点
        private const val MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED =
            "MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED"
    }

    /**
     * Set only by hideSplashAdContainer. It makes the fade-out run once, and it makes a splash ad
     * that loads after the container is hidden get dropped.
     */
    private var splashAdContainerHided = false
    /**
     * True during the 3 s after a first back press; a second press inside that window exits.
     */
    private var backClicked = false
    /**
     * Set when a splash ad is about to be shown. From then on handleMessage ignores the timeout,
     * so only the ad's dismiss callback hides the container.
     */
    private var splashAdHasLoaded = false

    private var splashAd: HBSplashAd? = null
    /**
     * The interstitial most recently shown; showInterstitialAd releases the previous one before
     * replacing it.
     */
    private var interstitialAd: HBInterstitialAd? = null
    /**
     * Index in this list is the pager position. onCreate adds the pages in the order home 0, earn
     * 1, me 2, luck draw 3.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Maps the TAB_* names to their index in fragments, because the menu order does not match the
     * page order.
     */
    private val tabIndexPosition: MutableMap<String, Int> = mutableMapOf()
    /**
     * Delivers the splash timeout message to handleMessage and also runs the delayed back-press
     * reset.
     */
    private val handler = HBHandler(this)

    /**
     * Filled by the game ad listener; showGameAd does nothing while it is null.
     */
    private var dataBean: FoxResponseBean.DataBean? = null
    private var foxCustomerTm: FoxCustomerTm? = null
    /**
     * Percentages from updateDisturbInterstitialAdsConfig. They start at 0, so no random
     * interstitial shows before the config arrives.
     */
    private var bottomSwitchInterstitialRate = 0
    private var closeAlertInterstitialRate = 0
    private var backInterstitialRate = 0
    /**
     * Draws 1..100 uniformly and passes when the draw is at most the rate. For example, a rate of
     * 30 passes on draws 1..30, which is a 30% chance; 0 never passes and 100 or more always
     * passes.
     */
    private fun bottomSwitchInterstitialEnable() =
        (1..100).random() <= bottomSwitchInterstitialRate

    private fun backInterstitialEnable() =
        (1..100).random() <= backInterstitialRate

    /**
     * Same draw against closeAlertInterstitialRate; getCoins rolls it when it builds a coins
     * alert.
     */
    fun closeAlertInterstitialEnable() =
        (1..100).random() <= closeAlertInterstitialRate

    /**
     * An unknown tab name falls back to position 0, the home page.
     */
    private fun getTabPosition(tab: String) = tabIndexPosition[tab] ?: 0

    /**
     * Order matters here: the fragments list and tab map must be complete before the adapter and
     * the navigation listener read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        EventBus.getDefault().register(this)

        // TODO 首页
        (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}")
            ?.let {
                // After recreation, FragmentPagerAdapter has already restored its pages under tags
                // of the form "android:switcher:<viewId>:<itemId>". getItemId returns the
                // position, so looking up fragments.size finds the restored page for the next
                // slot, and reusing it avoids adding a second instance beside the restored one.
                fragments.add(it)
            } ?: let {
            fragments.add(HomeFragment())
        }).also {
            // Runs after either branch, so fragments.size - 1 is the index of the page just added.
            tabIndexPosition[TAB_HOME] = fragments.size - 1
        }

        // TODO 赚钱
        (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}")
            ?.let {
                fragments.add(it)
            } ?: let {
            fragments.add(EarnFragment())
        }).also {
            tabIndexPosition[TAB_EARN] = fragments.size - 1
        }

        // TODO 隐藏底部菜单第二项
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(1).isVisible =
            false

        // TODO “我的”
        (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}")
            ?.let {
                fragments.add(it)
            } ?: let {
            // "Me" is added before luck draw, so it sits at position 2 even though its menu item
            // comes later.
            fragments.add(MeFragment())
        }).also {
            tabIndexPosition[TAB_ME] = fragments.size - 1
        }

        // TODO “抽奖”
        (supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}")
            ?.let {
                fragments.add(it)
            } ?: let {
            fragments.add(LuckDrawFragment())
        }).also {
            tabIndexPosition[TAB_LUCK_DRAW] = fragments.size - 1
        }

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the
        // other pages stop at STARTED.
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = fragments.size
                override fun getItem(position: Int) = fragments[position]
                // TODO 以位置确定 id（与上面查找用的 tag 一致），以 Fragment 实例确定位置，找不到时返回 POSITION_NONE
                override fun getItemId(position: Int): Long = position.toLong()
                // A fragment found in the list keeps its index; one not found returns
                // POSITION_NONE, so the pager drops it on the next data change.
                override fun getItemPosition(`object`: Any) =
                    if (`object` is Fragment)
                        fragments.indexOf(`object`).let { if (it == -1) POSITION_NONE else it }
                    else super.getItemPosition(`object`)
            }
        // With four pages the limit is 3, so every page stays alive and switching tabs never
        // recreates one.
        findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size - 1
        // A null tint list lets the menu icons show their own colours instead of the theme tint.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).itemIconTintList = null
        // Menu ids are mapped through tabIndexPosition, not the menu index, because item 1 is
        // hidden and the menu order differs from the page order.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> findViewById<NoScrollViewPager>(R.id.viewPager).currentItem =
                    getTabPosition(TAB_HOME)
                R.id.navigation_earn -> findViewById<NoScrollViewPager>(R.id.viewPager).currentItem =
                    getTabPosition(TAB_EARN)
                R.id.navigation_luck_draw -> findViewById<NoScrollViewPager>(R.id.viewPager).currentItem =
                    getTabPosition(TAB_LUCK_DRAW)
                R.id.navigation_me -> findViewById<NoScrollViewPager>(R.id.viewPager).currentItem =
                    getTabPosition(TAB_ME)
            }

            // TODO 干扰广告：底部菜单切换
            if (HBInterstitialAdManager.isAdPlacementEnable(Constants.adPlacementInterstitialBottomNavigationSwitch) &&
                bottomSwitchInterstitialEnable()
            ) {
                // Shown after the page has already switched, with no close or failure callback.
                showInterstitialAd(Constants.adPlacementInterstitialBottomNavigationSwitch)
            }

            // Returning true lets the bar mark the tapped item as selected.
            true
        }

        // TODO 未同意隐私政策且广告关闭时，展示用户协议和隐私政策
        if (!HBMMKV.getBoolean(Constants.MMKV_HAS_AGREE_POLICY, false) && !HBAdConfigManager.adEnable) {
            // Taken only when the policy has not been agreed and ads are disabled; otherwise the
            // splash path runs. The permission request is made only on the splash path.
            PolicyAlert(this).apply {
                // The red packet check waits until the user agrees.
                agreeListener = {
                    tryToFetchRedPackage()
                }
                showDialog(this)
            }
            // Hides at once with no follow-up action; tryToFetchRedPackage comes only from the
            // agree listener.
            hideSplashAdContainer(null)
        } else {
            // TODO 尝试加载启动页广告
            if (HBSplashAdManager.isAdPlacementEnable(Constants.adPlacementSplash)) {
                // Every exit of the ad (load failure or any dismiss) reaches hideSplashAdContainer
                // with this action.
                loadSplashAd { tryToFetchRedPackage() }
                // If no ad has started within 3000 ms, handleMessage hides the container and runs
                // the red packet check itself.
                handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SPLASH_AD_CONTAINER, DURATION_SPLASH_AD_TIME_OUT.toLong())
            } else hideSplashAdContainer { tryToFetchRedPackage() }

            PermissionManager.tryToRequestPermission(this)
        }
        // TODO 预加载
        if (HBInterstitialAdManager.isAdPlacementEnable(Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER))
            // Preloading lets onBackPressed find a ready ad through existValidAd.
            HBInterstitialAdManager.preloadAd(this, Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER)

        // TODO 干扰广告
        updateDisturbInterstitialAdsConfig()

        // The user's (or the visitor's) info is loaded again after a restart; its event also refreshes the coins.
        UserInfoManager.updateUserInfo()

        // TODO 游戏广告（Tuiya）
        updateGameAd()

        // TODO 启动打点
        if (HBMMKV.getBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH, true)) {
            // The flag is written before logging, so the launch event is logged only on the first
            // run that reaches this point.
            HBMMKV.putBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH, false)
            HBAnalytics.logEvent(this, "launch", "launch", "main")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate; otherwise EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    // TODO 隐藏启动页
    private fun hideSplashAdContainer(action: (() -> Unit)?) {
        // The first caller wins. The timeout, a load failure, a dismiss and the policy path can
        // all call this, and later calls are dropped along with their action, so the red packet
        // check runs once. For example, if the timeout fires at 3 s and the ad then fails, the
        // failure's call returns here.
        if (splashAdContainerHided) return
        splashAdContainerHided = true

        // Drops the pending timeout message. The back-press reset posted in onBackPressed stays.
        handler.removeMessages(MESSAGE_HIDE_SPLASH_AD_CONTAINER)

        // Fades the container alpha from 1 to 0 over 300 ms and sets it GONE at the end, so
        // nothing stays drawn over the pager.
        val animator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                findViewById<FrameLayout>(R.id.splashAdContainer).alpha = it.animatedValue as Float
            }
            addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<FrameLayout>(R.id.splashAdContainer).visibility = View.GONE

                        // The follow-up and the upgrade check wait until the fade ends, so their
                        // dialogs appear over the main UI.
                        action?.invoke()
                        UpgradeManager.checkUpgrade(this@MainActivity)
                    }
                }
            )
        }
        animator.duration = 300
        animator.start()
    }

    // TODO 尝试领取新手奖励
    private fun tryToFetchRedPackage() {
        // The stored flag short-circuits the network check; only the claim's success listener sets
        // it.
        if (HBMMKV.getBoolean(MMKV_KEY_RED_PACKAGE_FETCHED, false)) return

        TaskRequestHelper.isRedPackageFetched(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // Any non-success code ends the check silently and shows no alert.
                if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) return
                // A missing field counts as 0, so the alert is shown.
                val isFetched = (resultData.data as JSONObject).optInt("isFetched", 0)

                if (isFetched == 0)
                    RedPacketAlert(this@MainActivity).apply {
                        setOnClickListener {
                            getCoins(TaskType.NEWER_RED_PAPER, TaskId.NEWER_RED_PACKAGE) {
                                // getCoins invokes this only after a success code, so a failed
                                // claim leaves the flag unset and the alert can show again on the
                                // next launch.
                                HBMMKV.putBoolean(MMKV_KEY_RED_PACKAGE_FETCHED, true)
                            }
                        }

                        showDialog(this)
                    }
            }
        })
    }

    // TODO 加载启动页
    private fun loadSplashAd(action: () -> Unit) {
        Log.d(TAG, "loadSplashAd")
        HBAnalytics.logEvent(this, "ad", Constants.adPlacementSplash, "load")
        HBSplashAdManager.loadAd(this, Constants.adPlacementSplash, object : HBAdLoadListener<HBSplashAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "loadAd onFailed adPlacement: message: $message")
                hideSplashAdContainer(action)
            }

            override fun onSucceed(ad: HBSplashAd) {
                Log.d(TAG, "loadAd onSucceed")
                // The container was already hidden by the timeout or another path, so the ad is
                // not shown and splashAdHasLoaded stays false.
                if (splashAdContainerHided) return

                // Set before show so that a timeout arriving while the ad plays is ignored.
                splashAdHasLoaded = true

                splashAd = ad
                splashAd?.show(
                    findViewById<FrameLayout>(R.id.splashAdContainer),
                    object : HBSplashAdListener {
                        override fun onAdClicked() {
                            Log.d(TAG, "onAdClicked")
                            // Every ad event is logged twice: once under the vendor-specific name
                            // and once under the aggregate "ad" name.
                            HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementSplash, "clicked")
                            HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "clicked")
                        }

                        override fun onAdDismissed(dismissedType: HBSplashAdListener.DismissedType, message: String) {
                            when (dismissedType) {
                                HBSplashAdListener.DismissedType.SKIP -> {
                                    Log.d(TAG, "onAdSkip")
                                    HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementSplash, "skipped")
                                    HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "skipped")
                                }
                                HBSplashAdListener.DismissedType.TIME_OVER -> {
                                    Log.d(TAG, "onAdTimeOver")
                                    HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementSplash, "time_over")
                                    HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "time_over")
                                }
                                else -> {
                                    Log.d(TAG, "message: $message")
                                    HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementSplash, "dismissed_other")
                                    HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "dismissed_other")
                                }
                            }

                            // Every dismiss type, including skip and time-over, ends in the same
                            // hide-and-continue path.
                            hideSplashAdContainer(action)
                        }

                        override fun onAdViewed() {
                            Log.d(TAG, "onAdViewed")
                            HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, Constants.adPlacementSplash, "viewed")
                            HBAnalytics.logEvent(this@MainActivity, "ad", Constants.adPlacementSplash, "viewed")
                        }
                    }

                )
            }
        })
    }

    // TODO 加载视频激励广告
    fun loadRewardVideoAd(verifyListener: () -> Unit, taskId: TaskId, adPlacement: String = Constants.adPlacementRewardVideo) {
        // The toast is shown before loading starts, because the load can take a while.
        Toast.makeText(this, "加载中，请稍等", Toast.LENGTH_LONG).show()

        HBAnalytics.logEvent(this, "ad", adPlacement, "${taskId.idName}_load")
        HBRewardVideoAdManager.loadAd(this, adPlacement, object : HBAdLoadListener<HBRewardVideoAd> {
            // On load failure only a toast and a log follow; verifyListener is not called.
            override fun onFailed(message: String) {
                Log.d(TAG, "RewardVideo onFailed message:$message")

                Toast.makeText(this@MainActivity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()

                HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_error")
            }

            override fun onSucceed(ad: HBRewardVideoAd) {
                Log.d(TAG, "RewardVideo onAdLoad")

                ad.show(object : HBRewardVideoAdListener {
                    override fun onAdClicked() {
                        Log.d(TAG, "RewardVideo onAdClicked")

                        HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "${taskId.idName}_clicked")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_clicked")
                    }

                    override fun onAdClose() {
                        Log.d(TAG, "RewardVideo onAdClose")

                        HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "${taskId.idName}_closed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_closed")
                    }

                    override fun onAdFailed(message: String) {
                        Log.d(TAG, "RewardVideo onAdFailed message:$message")

                        Toast.makeText(this@MainActivity, "视频播放失败，请稍后重试。", Toast.LENGTH_LONG).show()

                        HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "${taskId.idName}_error")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_error")
                    }

                    override fun onAdViewed() {
                        Log.d(TAG, "RewardVideo onAdViewed")

                        HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "${taskId.idName}_viewed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_viewed")
                    }

                    override fun onRewardVerify() {
                        Log.d(TAG, "RewardVideo onRewardVerify")

                        HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "${taskId.idName}_reward_verify")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_reward_verify")

                        // The reward callback runs only on reward verification, not on close or
                        // completion, so closing a video early grants nothing.
                        verifyListener.invoke()
                    }

                    override fun onVideoComplete() {
                        Log.d(TAG, "RewardVideo onVideoComplete")

                        HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "${taskId.idName}_completed")
                        HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "${taskId.idName}_completed")
                    }
                }, this@MainActivity)
            }
        })
    }

    override fun handleMessage(message: Message) {
        // Once a splash ad has loaded, every message is ignored, including the timeout, so only
        // the ad's own dismiss hides the container.
        if (splashAdHasLoaded) return

        when (message.what) {
            MESSAGE_HIDE_SPLASH_AD_CONTAINER -> {
                hideSplashAdContainer { tryToFetchRedPackage() }
            }
            else -> Unit
        }
    }

    // TODO 干扰广告
    fun showInterstitialAd(adPlacement: String, closeListener: (() -> Unit)? = null, failedListener: (() -> Unit)? = null) {
        // failedListener runs when the ad fails to load or fails to show; closeListener runs only
        // after a normal close.
        HBAnalytics.logEvent(this, "ad", adPlacement, "load")
        HBInterstitialAdManager.loadAd(this, adPlacement, object : HBAdLoadListener<HBInterstitialAd> {
            override fun onFailed(message: String) {
                Log.d(TAG, "loadAd onFailed adPlacement: $adPlacement, message: $message")

                // Starts a preload after a failed load so a later call has a better chance of
                // finding an ad.
                HBInterstitialAdManager.preloadAd(this@MainActivity, adPlacement)

                HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "failed")

                failedListener?.invoke()
            }

            override fun onSucceed(ad: HBInterstitialAd) {
                // Releases the previous ad before it is overwritten.
                interstitialAd?.release()
                interstitialAd = ad
                interstitialAd?.show(
                    object : HBInterstitialAdListener {
                        override fun onAdClicked() {
                            Log.d(TAG, "onAdClicked")

                            HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "clicked")
                            HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "clicked")
                        }

                        override fun onAdClosed() {
                            Log.d(TAG, "onAdClosed")

                            // Preloads the next ad as soon as this one closes.
                            HBInterstitialAdManager.preloadAd(this@MainActivity, adPlacement)

                            HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "closed")
                            HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "closed")

                            closeListener?.invoke()
                        }

                        override fun onAdFailed(message: String) {
                            Log.d(TAG, "ad show onFailed message: $message")

                            HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "failed")
                            HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "failed")

                            failedListener?.invoke()
                        }

                        override fun onAdViewed() {
                            Log.d(TAG, "onAdViewed")

                            HBAnalytics.logEvent(this@MainActivity, "ad_" + ad.adInfo.adVendorTypeName, adPlacement, "viewed")
                            HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "viewed")
                        }
                    },
                    this@MainActivity
                )
            }
        })
    }

    override fun onBackPressed() {
        // TODO 干扰广告：返回桌面
        if (HBInterstitialAdManager.isAdPlacementEnable(Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER) && backInterstitialEnable()) {
            // Rolled on every back press. "load" is logged even when no cached ad exists and only
            // a preload follows.
            HBAnalytics.logEvent(this, "ad", Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER, "load")
            if (HBInterstitialAdManager.existValidAd(Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER)) {
                // Both the close path and the failure path finish the activity, which skips the
                // double-press confirmation.
                showInterstitialAd(Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER,
                    {
                        finish()
                    },
                    {
                        finish()
                    }
                )
                // Returns so that this press is not also counted as the first of a double press.
                return
            } else HBInterstitialAdManager.preloadAd(this, Constants.AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER)
        }
        // A second press inside the window falls through to the default back handling.
        if (backClicked) super.onBackPressed()
        else {
            backClicked = true
            // The posted runnable clears the flag after 3000 ms; removeMessages in
            // hideSplashAdContainer does not affect it.
            handler.postDelayed(
                {
                    backClicked = false
                },
                3000
            )
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Delivered on the main thread, so the coins request starts from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        requestCoinsInfo()
    }

    fun requestCoinsInfo() {
        TaskRequestHelper.getCoinsInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) return
                (resultData.data as JSONObject).let {
                    UserInfoManager.rate = it.optInt("rate", Int.MAX_VALUE)
                    UserInfoManager.coins = it.optInt("coins", 0)
                    UserInfoManager.stepToCoinsRate = it.optString("stepToCoinsRate", "10000.0").toDouble()
                }
            }
        })
    }

    fun getCoins(
        taskType: TaskType,
        taskId: TaskId,
        isDoubleCoinsRequest: Boolean = false,
        position: Int? = null,
        day: Int? = null,
        steps: Int? = null,
        extra: String? = null,
        listener: ((incrCoins: Int) -> Unit)? = null
    ) {
        // The double flag is sent as 1 or 0; the optional arguments are passed through as given.
        TaskRequestHelper.getCustomTaskDoneCoins(taskType.value, taskId.value, if (isDoubleCoinsRequest) 1 else 0, position, day, steps, extra, object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // On a non-success code only the server message is shown; no alert appears and the
                // listener is not called.
                if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) {
                    Toast.makeText(this@MainActivity, resultData.msg, Toast.LENGTH_LONG).show()
                    return
                }

                (resultData.data as JSONObject).let {
                    // The balance is overwritten from the response in both the fragment branch and
                    // the coins branch.
                    UserInfoManager.coins = it.optInt("coins", 0)
                    val incrCoins = it.optInt("incr_coins", 0)

                    val fragmentInfo = it.optString("fragment", "")
                    // A non-empty value other than "0" means the reward was a fragment. In that
                    // case the fragment alert replaces the coins alert, and the method returns
                    // after posting HuaweiFragmentChangedEvent.
                    if (fragmentInfo.isNotEmpty() && fragmentInfo != "0") {
                        GetFragmentSucceedAlert(this@MainActivity, fragmentInfo, "去抽奖") {
                            findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = getTabPosition(TAB_LUCK_DRAW)
                            // Setting selectedItemId also runs the navigation listener set in
                            // onCreate, which sets the same page and may roll the tab-switch
                            // interstitial.
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_luck_draw
                        }.apply {
                            setOwnerActivity(this@MainActivity)
                        }.let {
                            showDialog(it)
                        }

                        // The listener is called here because the return below skips the call at
                        // the end.
                        listener?.invoke(incrCoins)

                        EventBus.getDefault().post(HuaweiFragmentChangedEvent())

                        return
                    }

                    when (taskId) {
                        TaskId.NEWER_RED_PACKAGE -> {
                            // The new-user red packet gets its own alert, with no double-coins
                            // offer and no close-ad roll.
                            RedPacketGotAlert(this@MainActivity, incrCoins).show()
                        }
                        else -> {
                            // A double is offered only when the server sets is_double to 1 and
                            // this is not already a double request, so the chain stops after one
                            // repeat. For example, first call: is_double 1 → button shown; the
                            // repeat call has the flag true → no button.
                            val isDouble = it.optInt("is_double") == 1

                            GetCoinsSuccessAlert(this@MainActivity, incrCoins, !isDoubleCoinsRequest && isDouble).apply {
                                if (!isDoubleCoinsRequest && isDouble) setDoubleCoinButtonClickedListener {
                                    loadRewardVideoAd(
                                        {
                                            // Re-sends the same task with the double flag set once
                                            // the reward video is verified.
                                            getCoins(taskType, taskId, isDoubleCoinsRequest = true, day = day, position = position, steps = steps)
                                        },
                                        taskId
                                    )
                                }

                                // The close-ad roll happens when the alert is built, not when it
                                // is closed, so the listener is attached only if the roll passed.
                                if (HBInterstitialAdManager.isAdPlacementEnable(Constants.AD_PLACEMENT_INTERSTITIAL_CLOSE_ALERT) && closeAlertInterstitialEnable()) {
                                    setCloseButtonClickedListener {
                                        showInterstitialAd(Constants.AD_PLACEMENT_INTERSTITIAL_CLOSE_ALERT)
                                    }
                                }
                            }.apply {
                                setOwnerActivity(this@MainActivity)
                            }.let {
                                showDialog(it)
                            }
                        }
                    }

                    // Receives the increment for both the red packet and the regular coins alert.
                    listener?.invoke(incrCoins)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, so the home-key receiver is registered only while the activity is
        // resumed.
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * Logs a home-key press when a close-system-dialogs broadcast carries the home reason in its
     * "reason" extra; every other reason is ignored.
     */
    class HomeReceiver : BroadcastReceiver() {
        companion object {
            const val SYSTEM_DIALOG_REASON_KEY = "reason"
            const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS &&
                intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY) == SYSTEM_DIALOG_REASON_HOME_KEY
            )
                context?.let { HBAnalytics.logEvent(it, "main", "home_clicked") }
        }
    }

    /**
     * One instance for the activity's lifetime, registered and unregistered repeatedly by onResume
     * and onPause.
     */
    private var receiver = HomeReceiver()

    // TODO 游戏广告
    fun updateGameAd() {
        // TODO 广告开关开启时才调用 TuiyaSDK 相关接口
        if (HBAdConfigManager.adEnable) {
            // TODO Tuiya 游戏广告 SDK集成
            foxCustomerTm = FoxCustomerTm(this).apply {
                setAdListener(object : FoxNsTmListener {
                    override fun onReceiveAd(result: String?) {
                        try {
                            // A parse exception is swallowed, and dataBean then keeps its previous
                            // value.
                            dataBean = Gson().fromJson(result, FoxResponseBean.DataBean::class.java)
                        } catch (e: Exception) { }

                        Log.d(TAG, "TuiYa onReceiveAd result:$result")
                    }

                    override fun onFailedToReceiveAd() {
                        Log.d(TAG, "TuiYa onFailedToReceiveAd")
                    }

                    override fun onAdActivityClose(s: String?) {
                        Log.d(TAG, "TuiYa onAdActivityClose s:$s")
                    }
                })
            }

            // TODO 已登录时传用户ID
            if (UserInfoManager.isLogin()) foxCustomerTm?.loadAd(Constants.tuiyaId, UserInfoManager.userInfo?.id.toString())
            // TODO 未登录时传设备 ID，拿不到 IMEI 时另行生成
            else {
                // When not logged in, an empty IMEI selects createDeviceId and a non-empty one
                // selects createImeiDeviceId as the id passed to loadAd.
                DeviceIdUtil.getIMEI(this).let {
                    if (it.isNullOrEmpty())
                        foxCustomerTm?.loadAd(Constants.tuiyaId, DeviceIdUtil.createDeviceId(this))
                    else
                        foxCustomerTm?.loadAd(Constants.tuiyaId, DeviceIdUtil.createImeiDeviceId(this))
                }
            }

            foxCustomerTm?.adExposed()
        }
    }

    /**
     * Needs an ad received by updateGameAd's listener first. It reports a click and then opens the
     * ad's activityUrl.
     */
    fun showGameAd() {
        if (dataBean == null) return
        foxCustomerTm?.adClicked()
        foxCustomerTm?.openFoxActivity(dataBean?.activityUrl)
    }

    fun updateDisturbInterstitialAdsConfig() {
        UserRequestHelper.getDisturbInterstitialAdsConfig(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                (resultData.data as JSONObject).let { data ->
                    bottomSwitchInterstitialRate = data.optInt("bottom_navigation_switch")
                    // optInt returns 0 for a missing key, which turns that placement's random
                    // interstitial off.
                    closeAlertInterstitialRate = data.optInt("close_interstitial")
                    backInterstitialRate = data.optInt("back_to_launcher")
                }
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The stored flag makes the "focused" event fire only on the first window focus of the
        // first run that reaches it, like the launch event in onCreate.
        if (hasFocus && HBMMKV.getBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED, true)) {
            HBMMKV.putBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED, false)
            HBAnalytics.logEvent(this, "launch", "launch", "focused")
        }
    }
}
