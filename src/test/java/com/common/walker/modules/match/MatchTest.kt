/*
 * Robolectric tests of the match screen: its info, the countdown, the two match types, joining,
 * the daily stages, claiming, and the records and rules screens. open launches MainActivity with
 * ads on, taps the home tab's match image and builds MatchActivity from the started intent. logIn
 * creates a backend account and loads it. day moves MatchEndpoints.clock forward by whole days and
 * reports steps, which moves the match through its stages. status checks the entry button and the
 * countdown label, and can also check the toast a tap shows. tearDown puts back the system clock
 * and logs out.
 */
package com.common.walker.modules.match

import android.Manifest.permission.*
import android.app.Dialog
import android.widget.TextView
import com.common.walker.AppHost
import com.common.walker.Constants
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.walk.WalkManager
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBDateUtil
import kotlinx.android.synthetic.main.activity_match.*
import kotlinx.android.synthetic.main.activity_match_record.matchCount
import kotlinx.android.synthetic.main.fragment_home.matchImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import walker.backend.BackendServer
import walker.backend.MatchEndpoints
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class MatchTest {

    /**
     * The controller is kept so that day can pause and resume the same screen.
     */
    private lateinit var screen: ActivityController<MatchActivity>
    private val match get() = screen.get()
    /**
     * In yyyyMMdd form, this is the stage label of the match that can be joined today.
     */
    private val tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)

    @After
    fun tearDown() {
        MatchEndpoints.clock = Clock.systemDefaultZone()
        UserInfoManager.token = ""
    }

    @Test
    fun homeOpensTheMatchWithItsInfoCountdownBothTypesAndBottomAd() {
        open()
        assertEquals("挑战赛", match.toolbarTitle.text.toString())
        assertEquals("${tomorrow}期", match.stageTextView.text.toString())
        assertTrue(match.entryPeopleNum.text.matches(Regex("\\d+人报名参加")))
        assertEquals("报名+10金币 达标预估+100金币", match.desc1.text.toString())
        // tab2 switches the screen to the 3000-step match and its rewards.
        match.tab2.performClick()
        assertEquals("报名+20金币 达标预估+300金币", match.desc1.text.toString())
        assertEquals("完成3000步", match.step2Title.text.toString())
        // Turns hours, minutes and seconds into seconds; for example, 01, 02, 03 gives
        // ((0·60+1)·60+2)·60+3 = 3723.
        val left = listOf(match.hourTextView, match.minTextView, match.secondTextView)
            .fold(0L) { sum, view -> sum * 60 + view.text.toString().toLong() }
        // The countdown must be within 10 s of the seconds left until the end of today.
        assertTrue(Math.abs((HBDateUtil.getCurrentDayEnd() - System.currentTimeMillis()) / 1000 - left) < 10)
        TestBackend.waitFor { match.adContainer.childCount > 0 }
        assertTrue("广告" in AppHost.texts(match.adContainer))
        // A page closed before its info arrives starts no countdown.
        val closed = Robolectric.buildActivity(MatchActivity::class.java).create().destroy().get()
        TestBackend.waitFor { closed.stageTextView.text.isNotEmpty() }
        // After the info has landed and just over a second has passed, the digits still read 00,
        // so no countdown was started.
        AppHost.run(1100)
        assertEquals(listOf("00", "00", "00"), listOf(closed.hourTextView, closed.minTextView, closed.secondTextView).map { it.text.toString() })
    }

    @Test
    fun aVisitorIsAskedToLogInAndTheUserJoinsAfterTheRewardVideo() {
        open()
        match.tab2.performClick()
        match.entryButton.performClick()
        // As a visitor, the tap brings up the login prompt; confirming it starts the login choice
        // screen.
        confirm("参加挑战赛需要登录哦")
        assertEquals(LoginPathChooseActivity::class.java.name, started().component!!.className)
        // The test logs in through the backend and UserInfoManager, not through the login screens.
        val user = logIn("match-join")
        assertEquals("观看视频 免费报名", match.entryButton.text.toString())
        val count = match.entryPeopleNum.text.toString().removeSuffix("人报名参加").toInt()
        // The pool is read with its thousands separators removed, so it can be compared after
        // joining.
        val pool = match.totalCoinsTextView.text.toString().replace(",", "").toInt()
        match.entryButton.performClick()
        TestBackend.waitFor { ShadowDialog.getLatestDialog() is MatchEnterSuccessAlert }
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("成功报名${tomorrow}期挑战赛", alert.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals("报名成功 奖励20金币", alert.findViewById<TextView>(R.id.getCoinsButton).text.toString())
        assertEquals(20, user.coins)
        assertEquals(20, UserInfoManager.coins)
        status("报名成功", "距开赛还有:")
        assertEquals("${count + 1}人报名参加", match.entryPeopleNum.text.toString())
        // Joining adds one entrant and raises the pool by 300, the same as the 3000-step type's
        // estimated reward.
        assertEquals(pool + 300, match.totalCoinsTextView.text.toString().replace(",", "").toInt())
        // Logged out, the screen follows at once.
        UserInfoManager.token = ""
        UserInfoManager.userInfo = null
        status("观看视频 免费报名", "距开赛还有:")
    }

    /** The status table: 0 and 1 on the sign-up day, 2 and 3 on the match day, 4 to 6 the day after. */
    @Test
    fun eachStatusShowsItsTextsAndAReachedMatchIsClaimed() {
        open()
        val user = logIn("match-status", doubleCoins = 1)
        status("观看视频 免费报名", "距开赛还有:")
        match.entryButton.performClick()
        status("报名成功", "距开赛还有:", "报名成功，记得明天来参赛哦~")
        // Day 1 with 500 steps: the match is running but not yet reached.
        day(user, 1, steps = 500)
        status("挑战进行中", "距结算还有:", "挑战进行中，加油哦~")
        // 1200 steps meets the 1000-step match that was joined on the default tab.
        day(user, 1, steps = 1200)
        status("挑战已达标", "距结算还有:", "挑战已达标，记得明天来领取金币哦~")
        day(user, 2)
        status("领取金币", "距下期报名还有:")
        match.entryButton.performClick()
        TestBackend.waitFor { ShadowDialog.getLatestDialog() is GetCoinsSuccessAlert }
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("100", alert.findViewById<TextView>(R.id.coinsTextView).text.toString())
        // 110 = the 10-coin sign-up reward + the 100-coin prize.
        assertEquals(110, UserInfoManager.coins)
        alert.findViewById<TextView>(R.id.confirmButton).performClick()
        // Closing the coins alert leads to an interstitial ad; the wait lets it load before the
        // next status check.
        TestBackend.waitFor { match.interstitialAd != null }
        status("金币已领取，再次挑战", "距开赛还有:")
        // Joining again on day 2 enters the match held on day 3.
        match.entryButton.performClick()
        status("报名成功", "距开赛还有:")
        // Day 4 with no steps leaves the day-3 match not reached.
        day(user, 4)
        status("挑战未达标，再次挑战", "距下期报名还有:")
        // M2: the records of both matches.
        match.matchRecordButton.performClick()
        val records = Robolectric.buildActivity(MatchRecordActivity::class.java, started()).setup().get()
        TestBackend.waitFor { records.matchCount.text.isNotEmpty() }
        AppHost.run(200)
        // Two matches, 100 coins in total, a best reward of 100 and a best of 1,200 steps; the
        // list skips the first text.
        assertEquals(listOf("参赛记录", "累计金币", "100", "参赛次数", "2", "最高奖励", "100", "最高步数", "1,200"),
            AppHost.texts(records.window.decorView).subList(1, 10))
        val rows = AppHost.texts(records.findViewById(R.id.recordRecyclerView))
        val third = LocalDate.now().plusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE)
        // The newest match comes first: day 3 not reached, then tomorrow's reached match.
        assertEquals(listOf("${third}期", "未达标", "100", "1", "0", "${tomorrow}期", "已达标", "100", "1", "100"), rows)
    }

    @Test
    fun recordsAskAVisitorToLogInAndRulesAreShown() {
        open()
        match.matchRecordButton.performClick()
        confirm("查看参赛记录需要登录哦")
        assertEquals(LoginPathChooseActivity::class.java.name, started().component!!.className)
        match.matchRuleButton.performClick()
        val rules = Robolectric.buildActivity(MatchRuleActivity::class.java, started()).setup().get()
        val texts = AppHost.texts(rules.window.decorView)
        assertEquals("比赛说明", texts[1])
        // The rules text begins with the first rule, on the choice between the two match types.
        assertTrue(texts[2].startsWith("1. 每期可报名1000步赛或3000步赛中的一种"))
    }

    /** Starts the app with ads on and its permissions granted, and opens the match from the home tab. */
    private fun open() {
        // All of these permissions are granted before launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        TestBackend.server
        // The ad config is fetched from the backend, and the wait below makes sure ads are on
        // before the app launches.
        HBAdConfigManager.init(RuntimeEnvironment.getApplication(), Constants.adId)
        TestBackend.waitFor { HBAdConfigManager.adEnable }
        (AppHost.launch() as MainActivity).matchImageView.performClick()
        // setup runs the screen through create, start and resume, using the intent the home tab's
        // tap started.
        screen = Robolectric.buildActivity(MatchActivity::class.java, started()).setup()
        TestBackend.waitFor { match.stageTextView.text.isNotEmpty() }
        AppHost.run(200)
    }

    /**
     * Robolectric removes the intent it returns, so each call gives the next intent started after
     * the one before.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun confirm(content: String) {
        val alert: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(content, alert.findViewById<TextView>(R.id.contentTextView).text.toString())
        alert.findViewById<TextView>(R.id.confirmButton).performClick()
    }

    /** Logs in as the login screen does. */
    private fun logIn(token: String, doubleCoins: Int = 0) = TestBackend.server.newUser(token).also {
        // Written before the user info is fetched, so the loaded info includes it.
        it.fields["is_open_ads"] = doubleCoins
        UserInfoManager.token = token
        UserInfoManager.updateUserInfo()
        TestBackend.waitFor { UserInfoManager.userInfo?.id == it.id }
    }

    /** Day n of the stand-in with the steps walked; the screen reports them and refreshes as at a day's end. */
    private fun day(user: BackendServer.Account, n: Long, steps: Int = 0) {
        // Only the backend's clock moves forward; the app's own clock stays on today.
        MatchEndpoints.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(n))
        HBMMKV.putInt(WalkManager.MMKV_TODAY_STEP, steps)
        // Pause then resume makes the screen report the stored step count to the server.
        screen.pause().resume()
        // Waits until the server has stored these steps under the shifted date, today plus n days.
        TestBackend.waitFor { user.fields["today_steps"] == steps && user.fields["steps_date"] == "${LocalDate.now().plusDays(n)}" }
        // Fetches the info again, as the screen does at a day's end.
        match.requestMatchInfo()
    }

    private fun status(button: String, countdown: String, toast: String? = null) {
        // A timeout here is swallowed, so a wrong text is reported by the assertEquals below,
        // which shows both texts.
        runCatching { TestBackend.waitFor { match.entryButton.text.toString() == button } }
        assertEquals(listOf(button, countdown), listOf(match.entryButton.text.toString(), match.entryTimeDesc.text.toString()))
        if (toast != null) {
            // In the states that pass a toast, tapping the button only shows that toast.
            match.entryButton.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }
}
