/*
 * Robolectric tests of the luck-draw tab. Each test sets the prize fields of its own backend
 * account, launches MainActivity logged in as that account and switches the bottom navigation to
 * the luck-draw tab. The tests then drive the wheel and check the highlighted cell, the prize
 * dialog, the draw count and the account's fields. open prepares this state; runUntil advances the
 * app's looper and clock in 50 ms steps; draw taps the button and waits for both the prize dialog
 * and the reloaded count. The backend must be running before the first application starts, which
 * is why it is started in @BeforeClass.
 */
package com.common.walker.modules.luckdraw

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView
import com.common.walker.AppHost
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.modules.home.alert.GetCoinsSuccessAlert
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinotec.cnadunion.HBAdConfigManager
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import walker.backend.BackendServer
import walker.backend.LuckDrawEndpoints
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class LuckDrawTest {
    companion object {
        /** Up before the first test's application, which downloads the ad config from it at once. */
        @BeforeClass @JvmStatic
        fun startBackend() {
            // Referencing the property is enough to start the backend.
            TestBackend.server
        }
    }

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh token and account.
     */
    private val token = "luck-${System.nanoTime()}"
    private val user = TestBackend.server.newUser(token)
    /**
     * The cells are in layout order 1 to 8, so the server's 1-based prize_position minus one
     * indexes this list.
     */
    private val cells = listOf(R.id.luckDrawLayout1, R.id.luckDrawLayout2, R.id.luckDrawLayout3, R.id.luckDrawLayout4,
            R.id.luckDrawLayout5, R.id.luckDrawLayout6, R.id.luckDrawLayout7, R.id.luckDrawLayout8)

    @After
    fun logOut() {
        UserInfoManager.token = ""
    }

    /** Starts the app as the user with draws left today, and opens the luck-draw tab once it shows them. */
    private fun open(draws: Int = 3): View {
        // Both fields are written before launch, so the tab's first load already reads them.
        user.fields["prize_date"] = LocalDate.now().toString()
        user.fields["prize_count"] = draws
        UserInfoManager.token = token
        val activity = AppHost.launch() as MainActivity
        TestBackend.waitFor { HBAdConfigManager.adEnable }
        // Selecting the bottom navigation item is what creates and shows LuckDrawFragment.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_luck_draw
        val view = activity.supportFragmentManager.fragments.first { it is LuckDrawFragment }.requireView()
        runUntil { view.text(R.id.luckDrawCountTextView) == "剩余抽奖次数：$draws" }
        return view
    }

    /** Runs the app (its clock too) until the condition holds, at most 30 s of its time. */
    private fun runUntil(condition: () -> Boolean) = repeat(600) { if (!condition()) AppHost.run(50) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the draw button and runs until the prize is shown and the wheel has reloaded its count. */
    private fun draw(view: View, left: Int): Dialog {
        view.findViewById<View>(R.id.startLuckDrawButtonLayout).performClick()
        // Both parts must hold: a prize dialog of either type is showing, and the count label has
        // dropped to left.
        runUntil { ShadowDialog.getLatestDialog().let { (it is GetCoinsSuccessAlert || it is GetFragmentSucceedAlert) && it.isShowing } && view.text(R.id.luckDrawCountTextView) == "剩余抽奖次数：$left" }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun wheelLoadsItsCellsDrawsLeftAndFragmentsOwned() {
        // Two fragments, so the tab shows (2/10) and the bar is at 2 × 100 / 10 = 20.
        user.fields["prize_fragment"] = 2
        val view = open()
        assertEquals("金币1000", view.text(R.id.luckDrawTextView1))
        assertEquals("华为碎片X1", view.text(R.id.luckDrawTextView2))
        assertEquals("金币4000", view.text(R.id.luckDrawTextView7))
        assertEquals("(2/10)", view.text(R.id.huaweiFragmentProgressTextView))
        assertEquals(20, view.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.luckDrawDescImageView).visibility)
    }

    @Test
    fun drawLandsOnTheCellTheServerPickedAndShowsItsPrize() {
        // Forty draws give room to see both prize types. The loop stops as soon as both dialog
        // classes have appeared, and the final assertion fails if they never did.
        val view = open(40)
        val alerts = mutableSetOf<Class<*>>()
        for (left in 39 downTo 0) {
            if (alerts.size == 2) break
            val coins = user.coins
            val dialog = draw(view, left)
            val cell = (user.fields["prize_position"] as Int) - 1
            // Exactly one cell may carry the selected background, and it must be the one the
            // server chose.
            val selected = cells.filter { shadowOf(view.findViewById<View>(it).background).createdFromResId == R.drawable.bg_luckdraw_selected }
            assertEquals(listOf(cells[cell]), selected)
            val prize = AppHost.texts(view.findViewById(cells[cell])).single()
            if (dialog is GetFragmentSucceedAlert) assertEquals("华为碎片X${dialog.incFragment}", prize)
            else assertEquals("金币${(dialog as GetCoinsSuccessAlert).coins}", prize)
            // Only a coin prize raises the user's coins on the server; a fragment prize leaves
            // them as they were.
            assertEquals(prize.startsWith("金币"), user.coins > coins)
            alerts += dialog.javaClass
            // Dismissing the dialog makes the next draw's wait, which requires isShowing, wait for
            // a new dialog.
            dialog.dismiss()
        }
        assertEquals(2, alerts.size)
    }

    @Test
    fun drawsRunOut() {
        val view = open(1)
        // With one draw, a single spin uses it up; the server's count then reads 0 and the
        // watch-video group appears.
        draw(view, 0)
        assertEquals(0, user.fields["prize_count"])
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.watchVideoGroup).visibility)
    }

    @Test
    fun aWatchedVideoGrantsADrawThenTheCountdownRuns() {
        val view = open(0)
        // With no draws left, the tap grants one, so the count goes up to 1 before the draw.
        view.findViewById<View>(R.id.startLuckDrawButtonLayout).performClick()
        runUntil { view.text(R.id.luckDrawCountTextView) == "剩余抽奖次数：1" }
        draw(view, 0).dismiss()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.countDownGroup).visibility)
        // After the granted draw, the countdown shows minutes and seconds starting at 04 or 05.
        assertTrue(view.text(R.id.countDownDesc2), view.text(R.id.countDownDesc2).matches(Regex("0[45]:\\d\\d")))
    }

    @Test
    fun duringTheCountdownNoVideoIsOfferedEvenOnAWholeMinute() {
        // The last video is dated VIDEO_INTERVAL − 90 seconds ago, so 90 s of the interval remain
        // when the app starts.
        user.fields["prize_video_at"] = System.currentTimeMillis() - (LuckDrawEndpoints.VIDEO_INTERVAL - 90) * 1000L
        val view = open(0)
        EventBus.getDefault().post(UserInfoChangedEvent()) // a pull to refresh, now that ads are on
        // The countdown reaches 01:00, a whole minute, partway through.
        runUntil { view.text(R.id.countDownDesc2) == "01:00" }
        assertEquals("01:00", view.text(R.id.countDownDesc2))
        view.findViewById<View>(R.id.startLuckDrawButtonLayout).performClick()
        // A tap during the countdown only shows this toast.
        assertEquals("抽奖倒计时中，过会再来试试手气吧~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPrizeOfUnknownTypeOrCellStillEndsTheSpin() {
        // Answers are handed out in order by removeAt(0): first one of type 3 at position 2, then
        // a 500-coin prize at position 9, past the eight cells.
        val answers = mutableListOf(BackendServer.json("type", 3, "position", 2),
                BackendServer.json("type", 1, "position", 9, "coins", 500, "incrCoins", 500))
        TestBackend.server.add("/api/task/fetchPrizeByAuth", "/api/task/fetchPrize") { answers.removeAt(0) }
        try {
            val view = open()
            view.findViewById<View>(R.id.startLuckDrawButtonLayout).performClick()
            // When one answer is left, the first has been fetched.
            runUntil { answers.size == 1 }
            // Two seconds let the first spin finish before the check that no coins alert came up.
            AppHost.run(2000)
            assertTrue(ShadowDialog.getLatestDialog() !is GetCoinsSuccessAlert)
            // The replaced endpoint never touches prize_count, so the count stays at 3 after the
            // second draw.
            assertEquals(500, (draw(view, 3) as GetCoinsSuccessAlert).coins)
        } finally {
            // Registering the real endpoints again restores them for later tests, even when an
            // assertion fails.
            LuckDrawEndpoints.register(TestBackend.server)
        }
    }

    @Test
    fun theTickerShowsTheNewestDrawAtTheNextStart() {
        LuckDrawEndpoints.register(TestBackend.server) // no draws made yet
        // The second open launches the app again, and the ticker then reads the draw just made.
        draw(open(), 2)
        val switcher = open().findViewById<TextSwitcher>(R.id.hornTextSwitcher)
        runUntil { switcher.currentView != null }
        // Robolectric's switcher may show the new text in either of its two views.
        assertTrue(listOf(switcher.currentView, switcher.nextView).any { (it as TextView).text.startsWith("恭喜 用户${user.id} 抽中") })
    }

    @Test
    fun rulesOpenAndClose() {
        open().findViewById<View>(R.id.rulesImageView).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The rules dialog is found by its title text among all the texts in its window.
        assertTrue("抽奖规则" in AppHost.texts(dialog.window!!.decorView))
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(!dialog.isShowing)
    }
}
