/*
 * Sets up the app differently in each process. The main process starts analytics, ads,
 * notifications, keep-alive, activity tracking and push, while the packageName:work process only
 * starts WalkManager. attachBaseContext begins fetching the OAID on a background thread before
 * onCreate runs. In the main process, started activities are counted to switch WalkManager between
 * foreground and background refresh, live activities are listed so logout can close them, and each
 * brand's push token is sent to the server. The companion's instance gives other code access to
 * this application object.
 */
package com.common.walker

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.os.Bundle
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.common.walker.common.CommonUtils
import com.common.walker.notifcation.WalkerNotificationManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.PushRequestHelper
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.walk.WalkManager
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.splash.HBSplashAdManager
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBAppInfoUtil
import com.prinotec.keepalive.HBPermanentUtils
import com.prinotec.keepalive.PermanentService
import com.prinotec.keepalive.account.HBAccountsKeepAliveUtils
import com.prinotec.pushunion.HBPushListener
import com.prinotec.pushunion.HBPushManager

/**
 * Also acts as the HBPushListener passed to HBPushManager.init, so the brand push callbacks below
 * arrive on this object.
 */
class WalkerApplication : HBApplication(), HBPushListener {

    /**
     * Gets an activity in onActivityCreated and loses it in onActivityDestroyed, so it holds the
     * activities that have not yet been destroyed.
     */
    private val activities = mutableListOf<Activity>()

    /**
     * Counts activities that are started but not yet stopped. Only a change from 0 to 1 or from 1
     * to 0 switches the refresh mode; opening a second screen, for example, moves it from 1 to 2
     * with no switch.
     */
    var startedActivityCount = 0
        private set

    @Volatile
    var oaid = ""

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        try {
            // attachBaseContext runs in every process, so each process starts this lookup.
            // InitEntry runs on the calling thread before the thread that calls InitSdk starts.
            JLibrary.InitEntry(base)
            Thread(Runnable {
                MdidSdkHelper.InitSdk(base, true) { _, supplier ->
                    if (supplier == null) {
                        return@InitSdk
                    }
                    // oaid stays "" until a non-null supplier arrives. It is written from another
                    // thread and is volatile, so readers see it once written.
                    oaid = supplier.oaid;
                }
            }).start()
        } catch (e: Exception) {
            // A failure in either setup call is reported and then ignored, which leaves oaid
            // empty. Exceptions thrown inside the started thread are not caught here.
            e.reportException()
        }
    }

    override fun onCreate() {
        super.onCreate()
        CrashGuard.installForMainLooper()
        instance = this
        // Process names are compared ignoring case. A process that matches neither name only
        // installs CrashGuard and sets instance.
        if (HBAppInfoUtil.getProcessName(this).equals(packageName, ignoreCase = true)) {
            runOnMainProcess()
        } else if (HBAppInfoUtil.getProcessName(this)
                .equals("$packageName:work", ignoreCase = true)
        ) {
            runOnWorkProcess()
        }
    }

    private fun runOnMainProcess() {
        HBAnalytics.init(Constants.youmengId, RequestManager.channelId, false)
        // The flag defaults to true and is switched to false before the event is logged, so
        // "launch" is sent only while the stored flag is missing or true.
        if (HBMMKV.getBoolean(MMKV_APPLICATION_IS_FIRST_TIME_LAUNCH, true)) {
            HBMMKV.putBoolean(MMKV_APPLICATION_IS_FIRST_TIME_LAUNCH, false)
            HBAnalytics.logEvent(HBApplication.context, "launch", "launch", "application")
        }
        HBAdConfigManager.init(this, Constants.adId)
        // The splash ad is preloaded only if its placement is enabled once HBAdConfigManager.init
        // has run.
        if (HBSplashAdManager.isAdPlacementEnable(Constants.adPlacementSplash)) {
            HBSplashAdManager.preloadAd(this, Constants.adPlacementSplash)
        }
        // Channels first: the keep-alive service goes foreground with the ongoing notification.
        WalkerNotificationManager.initNotificationChannel(this)
        WalkerNotificationManager.initNotification(this)
        keepAliveInit()
        // These callbacks are registered only in the main process, so activities and
        // startedActivityCount stay empty and zero in every other process.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // The app comes to the front: ":work" refreshes the steps every second.
                if (startedActivityCount++ == 0) WalkManager.changeToForegroundRefreshMode(this@WalkerApplication)
            }

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Because of the pre-decrement, the background mode is chosen only when the last
                // started activity stops, taking the count from 1 to 0.
                if (--startedActivityCount == 0) WalkManager.changeToBackgroundRefreshMode(this@WalkerApplication)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        })
        HBPushManager.init(this, CommonUtils.DEBUG, this)
    }

    override fun onVivoPushInited() {}

    override fun onVivoPushToken(token: String?) = reportPushToken(HBPushManager.BRAND_TYPE_VIVO, token)

    override fun onHuaweiPushInited() {}

    override fun onHuaweiPushToken(token: String?) = reportPushToken(HBPushManager.BRAND_TYPE_HUAWEI, token)

    override fun onOppoPushInited() {}

    override fun onOppoPushToken(token: String?) = reportPushToken(HBPushManager.BRAND_TYPE_OPPO, token)

    override fun onXiaomiPushInited() {}

    private fun reportPushToken(brandType: Int, token: String?) {
        // A null or empty token is dropped without sending a request; the server's reply is
        // ignored.
        if (token.isNullOrEmpty()) return
        PushRequestHelper.reportPushToken(brandType, token, object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {}
        })
    }

    companion object {
        /**
         * Assigned in onCreate in every process, so reading it earlier, such as from
         * attachBaseContext, throws UninitializedPropertyAccessException.
         */
        lateinit var instance: WalkerApplication
            private set
        const val TAG = "WaterApplication"
        const val MMKV_APPLICATION_IS_FIRST_TIME_LAUNCH =
            "MMKV_APPLICATION_IS_FIRST_TIME_LAUNCH"
    }

    private fun runOnWorkProcess() {
        // Only this process calls WalkManager.init; the main process only switches the refresh
        // mode.
        WalkManager.init(this)
    }

    private fun keepAliveInit() {
        // The job schedule interval is 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
        // initKeepAlive receives the config and the listener before startKeepAlive is called.
        HBPermanentUtils.initKeepAlive(this, HBPermanentUtils.KeepAliveConfig.Builder()
            .setOreoOptimizationEnabled(true)
            .setOreoForceForegroundEnabled(true)
            .setAssistantProcessEnabled(true)
            .setJobScheduleEnabled(true, 15 * 60 * 1000L)
            .setForegroundActivityEnabled(true)
            .build(), object : PermanentService.PermanentServiceListener {
            /** 可为service设置前台通知，同 [startForeground]，返回null则不设置 */
            override fun getForegroundNotification(): Notification? {
                // The choice is made each time the service asks, so it follows the current
                // ongoing-notification setting.
                return if (WalkerNotificationManager.isOngoingNotificationEnabled()) {
                    WalkerNotificationManager.getOngoingNotification(this@WalkerApplication)
                } else {
                    null
                }
            }

            /** service的通知ID */
            override fun getNotificationID(): Int {
                return WalkerNotificationManager.NOTIFICATION_ID_ONGOING
            }

            /** service创建的回调  */
            override fun onServiceCreate() {
                // Every time the service is created, account keep-alive starts again and a
                // permanent_service event is logged.
                HBAccountsKeepAliveUtils.start()
                HBAnalytics.logEvent(HBApplication.context, "permanent_service", "service_create")
            }
        }, false)
        HBPermanentUtils.startKeepAlive()
    }

    /**
     * Finishes every tracked activity except MainActivity instances. It then clears the token,
     * which also saves an empty value to HBMMKV, before setting userInfo to null, so isLogin
     * already returns false when UserInfoChangedEvent is posted.
     */
    fun logout() {
        for (activity in activities) {
            if (activity is MainActivity) {
                continue
            }
            activity.finish()
        }
        UserInfoManager.token = ""
        UserInfoManager.userInfo = null
    }
}
