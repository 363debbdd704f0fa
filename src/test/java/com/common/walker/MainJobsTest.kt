/*
 * Drives the app with Robolectric from its launcher intent against the test backend: one or more
 * tests for each job S1-S8, plus checks of single behaviours. Each test calls ads() first, which
 * sets up the ad config and stores the policy as agreed; most then use login() to create a backend
 * user and set its token, and launch through AppHost. Dialogs are found in Robolectric's record of
 * shown dialogs, and ad views in the analytics log. Shared backend settings that a test changes
 * are put back in finally blocks, and the token is cleared after every test.
 */
package com.common.walker

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.common.walker.common.utils.DeviceIdUtil
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.earn.TaskType
import com.common.walker.modules.home.alert.ConfirmDisagreePolicyAlert
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.modules.home.alert.PolicyAlert
import com.common.walker.modules.home.alert.RedPacketAlert
import com.common.walker.modules.home.alert.RedPacketGotAlert
import com.common.walker.modules.home.view.NoScrollViewPager
import com.common.walker.modules.luckdraw.GetFragmentSucceedAlert
import com.common.walker.modules.luckdraw.LuckDrawFragment
import com.common.walker.modules.me.GeneralWebViewActivity
import com.common.walker.modules.me.MeFragment
import com.common.walker.modules.permission.PermissionManager
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import okhttp3.ResponseBody
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.Call
import retrofit2.http.GET
import walker.backend.BackendServer
import walker.backend.StartEndpoints

/** Jobs S1-S8: the start and the main screen, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    /**
     * Read on each use, since Robolectric gives every test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The ad config downloaded (on), or none yet, as on a first launch (off); the policy agreed.
     * Call it first: the application's own download at its start reaches the stand-in once an
     * earlier test has started it, and is waited for so that it cannot land later.
     */
    private fun ads(on: Boolean) {
        // The base URL property is set only once the backend runs, so it tells whether the
        // application's own config download at start can arrive.
        val downloading = System.getProperty("walker.baseUrl") != null
        // Reading TestBackend.server inside also starts the backend before init downloads from it.
        if (on) HBAdConfigManager.init(app, Constants.adId.also { TestBackend.server })
        // In the off case this wait makes sure a late download cannot turn ads on after the
        // clearing below.
        if (on || downloading) TestBackend.waitFor { HBAdConfigManager.adEnable }
        // An empty stored config makes the app behave as though none was ever downloaded.
        if (!on) HBMMKV.customized("hb_ad_union").putString("download_config", "")
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", true)
    }

    /**
     * Returns the backend's user, so the test can read and change its coins and fields.
     */
    private fun login(token: String) = TestBackend.server.newUser(token).also { UserInfoManager.token = token }

    /**
     * last() takes the newest dialog of that type, because the record keeps earlier ones too, and
     * it throws when none was shown.
     */
    private inline fun <reified T : Dialog> shown(): T = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A log line under the analytics tag that ends with the placement and "(viewed)" counts as one
     * ad view.
     */
    private fun adViewed(placement: String) =
        ShadowLog.getLogsForTag(HBAnalytics.TAG).any { it.msg.endsWith("ad: $placement (viewed)") }

    @After
    fun logout() {
        // The next test then launches logged out unless it calls login.
        UserInfoManager.token = ""
    }

    @Test
    fun s1LaunchShowsTheSplashAdThenOffersANewerVersion() {
        ads(true)
        // The update dialog checked below must show this version; finally puts back the usual
        // 2.0.1.
        TestBackend.server.app.latestVersion = "2.0.2"
        try {
            val activity = AppHost.launch()
            assertTrue(adViewed(Constants.adPlacementSplash))
            // A gone splash container shows that the splash ad finished and the main screen took
            // over.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.splashAdContainer).visibility)
            val menu = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
            // Only visible menu items are compared, so hidden tabs do not change the expected
            // three titles.
            assertEquals(listOf("首页", "抽奖", "我的"), (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() })
            assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && "发现新版本 2.0.2" in AppHost.texts(it.window!!.decorView).joinToString() })
        } finally {
            TestBackend.server.app.latestVersion = "2.0.1"
        }
    }

    @Test
    fun s2FirstLaunchAsksForThePolicyAndGoesOnOnceAgreed() {
        ads(false)
        // Undoes the agreement that ads() has just stored, so the launch asks for the policy.
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", false)
        val activity = AppHost.launch()
        val policy = shown<PolicyAlert>()
        policy.click(R.id.termsOfServiceTextView)
        policy.click(R.id.privacyPolicyTextView)
        // Two clicks start two pages; sorting their URLs makes the check independent of the order
        // they were opened in.
        val pages = listOf(shadowOf(app).nextStartedActivity, shadowOf(app).nextStartedActivity)
        assertEquals(listOf("file:///android_asset/protocol.html", "file:///android_asset/service.html"), pages.map { it.getStringExtra("EXTRA_KEY_URL") }.sorted())
        assertEquals(GeneralWebViewActivity::class.java.name, pages[0].component!!.className)
        // No permission is asked while the policy is still unanswered.
        assertNull(shadowOf(activity).lastRequestedPermission)

        policy.click(R.id.agreeButton)
        assertTrue(HBMMKV.getBoolean("MMKV_HAS_AGREED_POLICY", false))
        assertNotNull(shadowOf(activity).lastRequestedPermission)
        assertFalse(policy.isShowing)
    }

    @Test
    fun s2DisagreeingTwiceLeaves() {
        ads(false)
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", false)
        val activity = AppHost.launch()
        shown<PolicyAlert>().click(R.id.disagreeButton)
        assertFalse(activity.isFinishing)
        shown<ConfirmDisagreePolicyAlert>().click(R.id.disagreeButton)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun s2AgreeingAfterViewingThePolicyAgainGoesOnAsADirectAgree() {
        ads(false)
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", false)
        // With the flag cleared, the red packet can appear only after the policy is agreed, which
        // is what the end of this test looks for.
        HBMMKV.putBoolean(MainActivity.MMKV_KEY_RED_PACKAGE_FETCHED, false)
        AppHost.launch()
        shown<PolicyAlert>().click(R.id.disagreeButton)
        shown<ConfirmDisagreePolicyAlert>().click(R.id.agreeButton)
        shown<PolicyAlert>().click(R.id.agreeButton)
        AppHost.run(1000)
        val showing = ShadowDialog.getShownDialogs().filter { it.isShowing }
        // The second agree must close both policy dialogs and go on to the red packet, as a first
        // agree would.
        assertTrue(showing.none { it is PolicyAlert || it is ConfirmDisagreePolicyAlert } && showing.any { it is RedPacketAlert })
    }

    @Test
    fun s3NewcomerRedPacketIsOfferedUntilClaimed() {
        ads(false)
        val user = login("s3")
        AppHost.launch()
        val before = user.coins // the day's automatic check-in may have paid already
        shown<RedPacketAlert>().click(R.id.alertBg)
        AppHost.run(1000)
        assertEquals("¥0.5", shown<RedPacketGotAlert>().text(R.id.getMoney))
        // The red packet pays 5000 coins, shown as ¥0.5: 10,000 coins make one yuan, the same rate
        // as 300 coins shown as 0.03 in s4.
        assertEquals(before + 5000, user.coins)

        // A new install of the same account is not offered it again.
        HBMMKV.putBoolean(MainActivity.MMKV_KEY_RED_PACKAGE_FETCHED, false)
        AppHost.launch()
        // The count covers both launches, so one means the second launch showed none, even though
        // the local flag was cleared.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is RedPacketAlert })
    }

    /** A task whose claim grants the given coins and fragments, for the time of the block. */
    private fun withTask(grant: BackendServer.Grant, block: () -> Unit) {
        val rewards = TestBackend.server.rewards
        // put returns the reward it replaces; finally puts that back, or removes the key when
        // there was none.
        val previous = rewards.put(TaskId.TRY_PLAY.value, BackendServer.Reward { grant })
        try {
            block()
        } finally {
            if (previous != null) rewards[TaskId.TRY_PLAY.value] = previous else rewards.remove(TaskId.TRY_PLAY.value)
        }
    }

    @Test
    fun s4ClaimedCoinsAreShownDoubledOnceByAVideoAndClosedThroughAnInterstitial() {
        ads(true)
        val user = login("s4")
        // Ads are opened for this user on the backend, and the closing interstitial's rate is
        // raised from 30 to 100 so that the test can expect it.
        user.fields["is_open_ads"] = 1
        StartEndpoints.closeInterstitial = 100
        try {
            val activity = AppHost.launch() as MainActivity
            val before = user.coins // the day's automatic check-in may have paid already
            // The second argument carries the fragments, empty here, so this claim yields coins
            // only.
            withTask(BackendServer.Grant(300, "", true)) {
                activity.getCoins(TaskType.TRY_PLAY, TaskId.TRY_PLAY)
                AppHost.run(500)
                val alert = shown<GetCoinsSuccessAlert>()
                // Traced: 300 claimed, the total is before + 300, and 300 coins at 10,000 to the
                // yuan show as 0.03.
                assertEquals(listOf("300", "${before + 300}", "0.03"), listOf(alert.text(R.id.coinsTextView), alert.text(R.id.totalCoinsTextView), alert.text(R.id.moneyTextView)))
                assertEquals("金币翻倍", alert.text(R.id.confirmButton))
                alert.click(R.id.confirmButton)
                AppHost.run(1000)
                val doubled = shown<GetCoinsSuccessAlert>()
                // The video adds another 300, so the total becomes before + 600, while the line
                // for this claim still reads 300.
                assertEquals(listOf("300", "${before + 600}", "我知道了"), listOf(doubled.text(R.id.coinsTextView), doubled.text(R.id.totalCoinsTextView), doubled.text(R.id.confirmButton)))
                assertEquals(before + 600, user.coins)
                // The interstitial waits for the doubled alert to be closed; finishing the video
                // alone does not show it.
                assertFalse(adViewed("close_interstitial"))
                doubled.click(R.id.confirmButton)
                AppHost.run(500)
                assertTrue(adViewed("close_interstitial"))
            }
        } finally {
            StartEndpoints.closeInterstitial = 30
        }
    }

    @Test
    fun s4FragmentsLeadToTheLuckDrawTab() {
        ads(false)
        login("s4-fragments")
        val activity = AppHost.launch() as MainActivity
        // No coins but fragments "2", so the fragment alert appears, reading X2, instead of the
        // coins alert.
        withTask(BackendServer.Grant(0, "2", false)) {
            activity.getCoins(TaskType.TRY_PLAY, TaskId.TRY_PLAY)
            AppHost.run(500)
        }
        val alert = shown<GetFragmentSucceedAlert>()
        assertEquals("X2", alert.text(R.id.incFragmentTextView))
        alert.click(R.id.continueButton)
        val pager = activity.findViewById<NoScrollViewPager>(R.id.viewPager)
        // The pager's current page must be the luck-draw fragment, and the bottom bar must select
        // the matching tab.
        assertTrue(activity.supportFragmentManager.fragments[pager.currentItem] is LuckDrawFragment)
        assertEquals(R.id.navigation_luck_draw, activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
    }

    @Test
    fun s4RefusedClaimIsShownAndNotHandedOn() {
        ads(false)
        login("s4-refused")
        val activity = AppHost.launch() as MainActivity
        var handedOn = false
        // The backend refuses this double request; its message must be toasted and the callback
        // never run.
        activity.getCoins(TaskType.TRY_PLAY, TaskId.TRY_PLAY, isDoubleCoinsRequest = true) { handedOn = true }
        AppHost.run(500)
        assertEquals("没有可以翻倍的金币", ShadowToast.getTextOfLatestToast())
        assertFalse(handedOn)
    }

    @Test
    fun s5DisturbInterstitialsFollowTheServersRates() {
        ads(true)
        login("s5").fields["is_open_ads"] = 1
        // Both rates go from 30 to 100, so the tab switch shows an interstitial and one back press
        // leaves.
        StartEndpoints.bottomNavigationSwitch = 100
        StartEndpoints.backToLauncher = 100
        try {
            val activity = AppHost.launch()
            activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_me
            AppHost.run(500)
            assertTrue(adViewed(Constants.adPlacementInterstitialBottomNavigationSwitch))
            // With backToLauncher at 100, one press finishes the activity, unlike the double press
            // in the next test.
            activity.onBackPressed()
            AppHost.run(500)
            assertTrue(activity.isFinishing)
        } finally {
            StartEndpoints.bottomNavigationSwitch = 30
            StartEndpoints.backToLauncher = 30
        }
    }

    @Test
    fun s5WithoutARateBackTwiceExits() {
        ads(true)
        login("s5-exit")
        val activity = AppHost.launch()
        activity.onBackPressed()
        AppHost.run(500)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // Without a rate, the first press only warns: no ad, and the activity stays.
        assertFalse(activity.isFinishing || adViewed("back_to_launcher"))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun s6UserInfoIsRestoredAtStartAndItsChangeRefreshesTheBalance() {
        ads(false)
        val user = login("s6")
        user.coins = 4321
        val activity = AppHost.launch() as MainActivity
        assertEquals(user.id, UserInfoManager.userInfo!!.id)
        val me = activity.supportFragmentManager.fragments.first { it is MeFragment }.requireView()
        assertEquals("邀请码：${user.fields["invitation_code"]}", me.findViewById<TextView>(R.id.inviteCodeTextView).text.toString())
        // The balance the server holds (the day's automatic check-in may have added to 4321).
        assertEquals(user.coins.toString(), me.findViewById<TextView>(R.id.coinsTextView).text.toString())

        user.coins = 5000
        // Assigning the same value still counts as a change: the screen asks again and shows the
        // backend's new 5000.
        UserInfoManager.userInfo = UserInfoManager.userInfo
        AppHost.run(500)
        assertEquals("5000", me.findViewById<TextView>(R.id.coinsTextView).text.toString())
    }

    @Test
    fun refusedRepliesLeaveTheBalanceTheUserInfoAndTheRedPacketAlone() {
        ads(false)
        UserInfoManager.coins = 77
        val userInfo = UserInfoManager.userInfo
        // With an expired token every reply is refused, so the local coins, the user info object
        // and the red packet must stay as they were.
        UserInfoManager.token = "expired"
        AppHost.launch()
        assertEquals(77, UserInfoManager.coins)
        assertSame(userInfo, UserInfoManager.userInfo)
        assertTrue(ShadowDialog.getShownDialogs().none { it is RedPacketAlert })
    }

    @Test
    fun recreatedMainActivityKeepsOneSetOfPages() {
        ads(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.run(200)
        controller.recreate()
        // FragmentPagerAdapter tags its pages "android:switcher:"; four of them after recreate
        // means the restored pages were reused, not added a second time.
        assertEquals(4, controller.get().supportFragmentManager.fragments.count { it.tag.orEmpty().startsWith("android:switcher:") })
    }

    interface ListRequest {
        @GET("/test/list")
        fun list(): Call<ResponseBody>
    }

    @Test
    fun aListOfObjectsIsReadAsAnArray() {
        // The reply is a JSON array of one object, so BaseCallback must hand the data on as a
        // JSONArray.
        TestBackend.server.add("/test/list") { listOf(BackendServer.json("id", 1)) }
        var data: Any? = null
        RequestManager.retrofit.create(ListRequest::class.java).list().enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                data = resultData.data
            }
        })
        TestBackend.waitFor { data != null }
        assertEquals(1, (data as JSONArray).getJSONObject(0).getInt("id"))
    }

    @Test
    fun s7PermissionsAreAskedAtMostOnceInTenMinutesAnd300Times() {
        ads(false)
        assertNotNull(shadowOf(AppHost.launch()).lastRequestedPermission)
        // A second launch within ten minutes of the first request asks for nothing.
        val again = AppHost.launch()
        assertNull(shadowOf(again).lastRequestedPermission)

        // 601 s ago is just past the ten-minute gap, so only the count decides: 300 refuses, 299
        // allows.
        HBMMKV.putLong(PermissionManager.MMKV_LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis() - 601_000)
        HBMMKV.putInt(PermissionManager.MMKV_REQUEST_PERMISSION_COUNT, 300)
        assertFalse(PermissionManager.tryToRequestPermission(again))
        HBMMKV.putInt(PermissionManager.MMKV_REQUEST_PERMISSION_COUNT, 299)
        assertTrue(PermissionManager.tryToRequestPermission(again))
    }

    @Test
    fun s8GameAdOpensTheVisitorsGamePage() {
        ads(true)
        val activity = AppHost.launch() as MainActivity
        activity.showGameAd()
        val page = shadowOf(app).nextStartedActivity.dataString
        // The page must carry the game slot id and a non-empty user value, though no one logged
        // in.
        assertTrue(page, page.startsWith("https://game.tuiya.example/?slot=${Constants.tuiyaId}&user=") && !page.endsWith("user="))
    }
}
