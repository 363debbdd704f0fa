/*
 * Launches MainActivity for a new backend account and drives the home tab's step claim, check-in,
 * breakthrough stages, task rows, double-coin entry, random coin bubbles and bottom area. Results
 * are checked in dialogs, started activities, local HBMMKV counts and the backend account. start
 * plants today's steps, the permission time and the account's fields before AppHost.launch; with
 * ads on, it first waits for the ad config from the backend. Most waits go through
 * TestBackend.waitFor, which idles the main looper, and waitForDialog returns the newest showing
 * dialog of a type.
 */
package com.common.walker.modules.home

import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.AppHost
import com.common.walker.Constants
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.common.RefreshTaskEvent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.earn.CheckInAlert
import com.common.walker.modules.earn.EarnFragment
import com.common.walker.modules.earn.TaskAdapter
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.home.alert.DoubleCoinsModeAlert
import com.common.walker.modules.home.alert.GetCoinsLimitAlert
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.modules.match.MatchActivity
import com.common.walker.modules.me.InviteCodeActivity
import com.common.walker.modules.permission.PermissionManager
import com.common.walker.modules.withdraw.WithdrawActivity
import com.common.walker.request.RequestManager
import com.common.walker.walk.WalkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.mmkv.HBMMKV
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaPlayer
import walker.backend.BackendServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    private lateinit var user: BackendServer.Account
    private lateinit var activity: MainActivity
    /**
     * Read each time, so it follows the activity launched by start.
     */
    private val home get() = activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    private val application get() = RuntimeEnvironment.getApplication()

    /** Starts the app from the launcher for a new user (ads on unless told), with today's steps. */
    private fun start(ads: Boolean = true, steps: Int = 0, fields: Map<String, Any> = emptyMap(), visitor: Boolean = false) {
        TestBackend.server
        // The framework's clock (DateUtils.isToday) set to the wall clock that the app reads, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // With ads on, the config comes from the backend, so the test waits until
        // HBAdConfigManager reports ads enabled.
        if (ads) {
            HBAdConfigManager.init(application, Constants.adId)
            TestBackend.waitFor { HBAdConfigManager.adEnable }
        }
        HBMMKV.putInt(WalkManager.MMKV_TODAY_STEP, steps)
        // Permissions were asked for lately, so the start asks for none.
        HBMMKV.putLong(PermissionManager.MMKV_LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis())
        val token = "home-${System.nanoTime()}"
        // Fields are merged into the account before launch, so the app's first requests already
        // see them.
        user = TestBackend.server.newUser(token).apply { this.fields.putAll(fields) }
        // A visitor start leaves the token unset, so the app runs as the device's visitor and the
        // new account goes unused.
        if (!visitor) UserInfoManager.token = token
        activity = AppHost.launch() as MainActivity
    }

    @After
    fun logout() {
        UserInfoManager.token = ""
        // The app's screens of this test leave EventBus, as they would once closed.
        if (::activity.isInitialized) (activity.supportFragmentManager.fragments + activity).forEach { EventBus.getDefault().unregister(it) }
    }

    private inline fun <reified T : Dialog> waitForDialog(): T {
        TestBackend.waitFor { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        // last picks the newest of the showing dialogs of that type.
        return ShadowDialog.getShownDialogs().last { it is T && it.isShowing } as T
    }

    /**
     * Throws when no row is bound at that position.
     */
    private fun item(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * An id missing from taskList gives index -1, no view holder, and so a failure in item.
     */
    private fun tapTask(id: TaskId) = item(activity.taskRecyclerView, home.taskList.indexOfFirst { it.id == id }).performClick()

    /**
     * Pops the next activity the app asked to start, so each call sees a later one.
     */
    private fun nextStarted() = shadowOf(application).nextStartedActivity

    @Test
    fun stepsOverTheLimitAreClaimedAfterTheLimitAlertAndItsVideo() {
        start(steps = 5000)
        assertEquals("5000", activity.todayStepCount.text.toString())
        // The button offers 250 coins for the 5000 steps.
        assertEquals("领取250金币", activity.mainButton.text.toString())
        val coins = user.coins
        activity.mainButton.performClick()
        // Above the limit, a limit alert comes first; confirming it plays the video before the
        // claim.
        waitForDialog<GetCoinsLimitAlert>().findViewById<View>(R.id.confirmButton).performClick()
        val alert = waitForDialog<GetCoinsSuccessAlert>()
        assertEquals("250", alert.findViewById<TextView>(R.id.coinsTextView).text.toString())
        assertEquals(coins + 250, user.coins)
        assertEquals(0, WalkManager.getTodayStepInc())
    }

    @Test
    fun stepsUpToTheLimitAreClaimedWithoutAlert() {
        start(ads = false, steps = 3000)
        // A refused claim leaves the steps to claim.
        val rule = TestBackend.server.rewards.put(TaskId.STEP_WITHDRAW_COINS.value) { throw BackendServer.Refusal(5000, "系统繁忙") }
        activity.mainButton.performClick()
        TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == "系统繁忙" }
        assertEquals(3000, WalkManager.getTodayStepInc())
        TestBackend.server.rewards[TaskId.STEP_WITHDRAW_COINS.value] = rule
        activity.mainButton.performClick()
        // 3000 steps pay 150, and no limit alert comes at this count.
        assertEquals("150", waitForDialog<GetCoinsSuccessAlert>().findViewById<TextView>(R.id.coinsTextView).text.toString())
    }

    @Test
    fun checkInRunsOnceByItselfDoublesThroughAVideoAndTakesTheNextDayByHand() {
        start()
        // The check-in at start is automatic; the double button plays a video, and day 1's 10
        // coins become 20.
        waitForDialog<CheckInAlert>().findViewById<View>(R.id.doubleCoinButton).performClick()
        waitForDialog<GetCoinsSuccessAlert>()
        assertEquals(20, user.coins)
        assertEquals("1", activity.checkInDays.text.toString())
        // Yesterday's sign date makes day 2 due; the second cell is checked by hand and adds day
        // 2's 20, for 40.
        user.fields["sign_date"] = LocalDate.now().minusDays(1).toString()
        home.requestCheckInfo()
        TestBackend.waitFor { home.currentCheckDay == 2 }
        item(activity.checkInRecyclerView, 1).performClick()
        waitForDialog<CheckInAlert>()
        TestBackend.waitFor { activity.checkInDays.text.toString() == "2" }
        assertEquals(40, user.coins)
    }

    @Test
    fun breakthroughStagePlayedThroughItsAdGrantsCoinsAndMovesOn() {
        start()
        TestBackend.waitFor { home.breakthroughList.size == 7 }
        // The stage's reward video is loaded before the first stage is tapped.
        assertTrue(HBRewardVideoAdManager.existValidAd("breakthrough_reward_video_tt"))
        val coins = user.coins
        item(activity.breakthroughRecyclerView, 0).performClick()
        assertEquals("50", waitForDialog<GetCoinsSuccessAlert>().findViewById<TextView>(R.id.coinsTextView).text.toString())
        TestBackend.waitFor { home.breakthroughList[1].status == 1 }
        assertEquals(coins + 50, user.coins)
        assertEquals("已过关", item(activity.breakthroughRecyclerView, 0).findViewById<TextView>(R.id.descTextView).text.toString())
    }

    @Test
    fun taskActionsOpenTheirScreensAndClaimsFollowTheServer() {
        // The phone is on the account from the start, so the bind phone row is claimable at once.
        start(fields = mapOf("phone" to "13800000000"))
        TestBackend.waitFor { home.taskList.size == 8 }
        tapTask(TaskId.BIND_PHONE)
        waitForDialog<GetCoinsSuccessAlert>()
        TestBackend.waitFor { home.taskList.first { it.id == TaskId.BIND_PHONE }.status.value == 2 }
        tapTask(TaskId.INPUT_INVITE_CODE)
        assertEquals(InviteCodeActivity::class.java.name, nextStarted().component!!.className)
        tapTask(TaskId.FIRST_TIME_WITHDRAW)
        assertEquals(WithdrawActivity::class.java.name, nextStarted().component!!.className)
        tapTask(TaskId.WATCH_VIDEO_AD)
        // The backend marks the done task with today's date followed by a colon.
        TestBackend.waitFor { "${user.fields["done_26"]}".startsWith("${LocalDate.now()}:") }
        tapTask(TaskId.SHARE_TO_FRIEND)
        TestBackend.waitFor { "${user.fields["done_49"]}".startsWith("${LocalDate.now()}:") }
        tapTask(TaskId.GAME_AD)
        // The game row opens a view intent rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, nextStarted().action)
        user.fields["weixin_id"] = "wx-1"
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Leaving the home tab and coming back reloads the task list, which then sees the
        // weixin_id.
        tabs.selectedItemId = R.id.navigation_me
        tabs.selectedItemId = R.id.navigation_home
        TestBackend.waitFor { home.taskList.first { it.id == TaskId.BIND_WEIXIN }.status.value == 1 }
    }

    @Test
    fun accountTasksAskAVisitorToLogIn() {
        start(ads = false, visitor = true)
        TestBackend.waitFor { home.taskList.isNotEmpty() }
        tapTask(TaskId.BIND_PHONE)
        // Confirming the alert sends a visitor to the login path screen.
        waitForDialog<SimpleAlert>().findViewById<View>(R.id.confirmButton).performClick()
        assertEquals(LoginPathChooseActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun doubleCoinsEntryAsksToSwitchOnAndHidesOnceTheModeIsOn() {
        start()
        assertEquals(View.VISIBLE, activity.doubleCoinModeLayout.visibility)
        activity.doubleCoinModeAnimationView.performClick()
        waitForDialog<DoubleCoinsModeAlert>()
        user.fields["is_open_ads"] = 1
        // Reloading the user info with is_open_ads set hides the entry.
        UserInfoManager.updateUserInfo()
        TestBackend.waitFor { activity.doubleCoinModeLayout.visibility == View.GONE }
    }

    @Test
    fun aVisitorsDoubleCoinsModeShowsAfterARestart() {
        // Cleared so the launch reads the visitor's info from the backend, where the mode is
        // already on.
        UserInfoManager.userInfo = null
        TestBackend.server.visitor(RequestManager.requestBaseParameter.getValue("device_id")).fields["is_open_ads"] = 1
        start(ads = false, visitor = true)
        TestBackend.waitFor { activity.doubleCoinModeLayout.visibility == View.GONE }
    }

    @Test
    fun aTaskDoneOutsideTheHomeTabTurnsItsRowToClaimAndPays() {
        start(ads = false)
        val inviter = TestBackend.server.newUser("inviter-${System.nanoTime()}")
        TestBackend.waitFor { home.taskList.isNotEmpty() }
        tapTask(TaskId.INPUT_INVITE_CODE)
        // The invite screen is built from the intent that the row tap started.
        val invite = Robolectric.buildActivity(InviteCodeActivity::class.java, nextStarted()).setup().get()
        invite.findViewById<EditText>(R.id.inviteCodeEditText).setText(inviter.fields["invitation_code"] as String)
        invite.onCommitNowButtonClicked(invite.findViewById(R.id.inviteCodeEditText))
        // The hidden earn page follows the same event as the home page: both rows turn to claim.
        val lists = listOf(activity.taskRecyclerView, (activity.supportFragmentManager.fragments.first { it is EarnFragment }).requireView().findViewById<RecyclerView>(R.id.taskRecyclerView))
        val rowOf = { list: RecyclerView -> item(list, (list.adapter as TaskAdapter).data.indexOfFirst { it.id == TaskId.INPUT_INVITE_CODE }) }
        // AppHost.run keeps the clock moving while both lists reload after the code is committed.
        TestBackend.waitFor { AppHost.run(50); lists.all { rowOf(it).findViewById<TextView>(R.id.button).text.toString() == "立即领取" } }
        // Each later event reloads both lists.
        val reloads = lists.map { list ->
            IntArray(1).also { count ->
                list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    // Counts full reloads; the one-element array lets the observer change the
                    // count from inside the anonymous object.
                    override fun onChanged() { count[0]++ }
                })
            }
        }
        for (event in 1..5) {
            EventBus.getDefault().post(RefreshTaskEvent())
            // The counts must equal the event number exactly, so an event that reloads a list
            // twice or not at all keeps the wait going until it times out.
            TestBackend.waitFor { AppHost.run(50); reloads.all { it[0] == event } }
        }
        val row = { rowOf(activity.taskRecyclerView) }
        val before = user.coins
        row().performClick()
        // Claiming the invite task adds 500 coins on the backend.
        TestBackend.waitFor { user.coins == before + 500 }
    }

    @Test
    fun randomBubblesAreClaimedAndTheDailyLimitAsksForAVideo() {
        // Every media the app opens reports a length of 100 ms and no preparation delay, so
        // whatever the app plays can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        start()
        TestBackend.waitFor { activity.randomCoinsBubble4.visibility == View.VISIBLE }
        // Each bubble's tag holds the RandomCoins it offers, and its text shows that amount after
        // a plus sign.
        val coins = (activity.randomCoinsBubble1.tag as HomeFragment.RandomCoins).coins
        assertEquals("+$coins", activity.randomCoinsBubble1.text.toString())
        activity.randomCoinsBubble1.performClick()
        waitForDialog<GetCoinsSuccessAlert>()
        // The backend stores the claim under bubble_1 as a Long.
        assertTrue(user.fields["bubble_1"] is Long)
        assertEquals(coins, HBMMKV.getInt(GetCoinsLimitHelper.MMKV_TODAY_GOT_RANDOM_COINS, 0))
        // With 1990 already got today, the second bubble passes the 2000 limit, so a limit alert
        // comes first.
        HBMMKV.putInt(GetCoinsLimitHelper.MMKV_TODAY_GOT_RANDOM_COINS, 1990)
        activity.randomCoinsBubble2.performClick()
        waitForDialog<GetCoinsLimitAlert>().findViewById<View>(R.id.confirmButton).performClick()
        TestBackend.waitFor { user.fields["bubble_2"] is Long }
    }

    @Test
    fun randomCoinsLimitIsTwoThousandADayAndANewDayStartsAgain() {
        // DateUtils.isToday reads SystemClock, so it is set to the wall clock that the stored time
        // uses.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        GetCoinsLimitHelper.addTodayGetRandomCoins(1900)
        // 1900 + 100 = 2000 is still allowed; 1900 + 101 = 2001 is over the limit.
        assertFalse(GetCoinsLimitHelper.isLimitToGetRandomCoins(100))
        assertTrue(GetCoinsLimitHelper.isLimitToGetRandomCoins(101))
        // Dating the last grant a day ago makes it a new day, so the full 2000 fits again.
        HBMMKV.putLong(GetCoinsLimitHelper.MMKV_LAST_GOT_RANDOM_COINS_TIME, System.currentTimeMillis() - 86_400_000)
        assertFalse(GetCoinsLimitHelper.isLimitToGetRandomCoins(2000))
    }

    @Test
    fun sportChartTogglesMatchEntryOpensTheMatchAndTheBottomAdShows() {
        start()
        assertEquals(View.GONE, activity.sportChart.visibility)
        activity.sportInfoCardLayout.performClick()
        assertEquals(View.VISIBLE, activity.sportChart.visibility)
        // The expand area is hidden while the chart is open.
        assertEquals(View.GONE, activity.expandLayout.visibility)
        activity.sportInfoCardLayout.performClick()
        assertEquals(View.GONE, activity.sportChart.visibility)
        activity.matchImageView.performClick()
        assertEquals(MatchActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(View.VISIBLE, activity.container.visibility)
        // The bottom ad container shows the ad's single text.
        assertEquals(listOf("广告"), AppHost.texts(activity.adContainer))
    }
}
