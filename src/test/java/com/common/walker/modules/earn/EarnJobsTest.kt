/*
 * Launches the app for a new backend user and drives the earn page, which MainActivity holds as a
 * hidden fragment, along with the home page's check-in. until alternates AppHost.run with the
 * condition so that loads, countdowns and replies can progress. logout clears the token and
 * unregisters the test's screens from EventBus so later tests get no stray events.
 */
package com.common.walker.modules.earn

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.AppHost
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.common.RefreshTaskEvent
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.permission.PermissionManager
import com.prinotec.cnframework.mmkv.HBMMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import walker.backend.BackendServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EarnJobsTest {

    private lateinit var user: BackendServer.Account
    private lateinit var activity: MainActivity
    private val earn get() = activity.supportFragmentManager.fragments.first { it is EarnFragment } as EarnFragment

    /** Starts the app from the launcher for a new user, ads off. */
    private fun start() {
        TestBackend.server
        // A recent permission request time keeps the start from asking for permissions.
        HBMMKV.putLong(PermissionManager.MMKV_LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis())
        // nanoTime makes each run's token, and so its backend account, new.
        val token = "earn-${System.nanoTime()}"
        user = TestBackend.server.newUser(token)
        UserInfoManager.token = token
        activity = AppHost.launch() as MainActivity
    }

    @After
    fun logout() {
        UserInfoManager.token = ""
        // The app's screens of this test leave EventBus, as they would once closed.
        (activity.supportFragmentManager.fragments + activity).forEach { EventBus.getDefault().unregister(it) }
    }

    /** Runs the looper and the clock until the condition holds. */
    private fun until(condition: () -> Boolean) = TestBackend.waitFor { AppHost.run(50); condition() }

    /**
     * Reads a row's button text; an unbound row gives the string "null", because toString is
     * called on a null.
     */
    private fun button(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.button)?.text.toString()

    @Test
    fun hiddenEarnPageLoadsItsListsAndFollowsSportsTasksAndCoins() {
        start()
        val view = earn.requireView()
        val strip = view.findViewById<RecyclerView>(R.id.checkInRecyclerView)
        val sports = view.findViewById<RecyclerView>(R.id.sportRecyclerView)
        val tasks = view.findViewById<RecyclerView>(R.id.taskRecyclerView)
        until { strip.childCount == 7 && sports.adapter!!.itemCount == 5 && tasks.adapter!!.itemCount > 0 }
        // The seventh day's cell must reach past six sevenths of the strip, so the strip fills its
        // width: at 700 px wide its right edge must exceed 600.
        assertTrue(strip.getChildAt(6).right > strip.width * 6 / 7)
        sports.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { button(sports, 0).matches(Regex("\\d+:\\d\\d")) }
        assertEquals("开始运动吧~", ShadowToast.getTextOfLatestToast())
        // A rebind goes on with the seconds left.
        fun left() = button(sports, 0).split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        val first = left()
        AppHost.run(3000)
        sports.adapter!!.notifyItemChanged(0)
        AppHost.run(50)
        // Three seconds of run time must take at least two seconds off the countdown once the row
        // is rebound.
        assertTrue(left() <= first - 2)
        // A phone on the account makes the first task claimable once the refresh event reloads the
        // list.
        user.fields["phone"] = "13800000000"
        EventBus.getDefault().post(RefreshTaskEvent())
        until { button(tasks, 0) == "立即领取" }
        UserInfoManager.coins = 4321
        assertEquals("4321", view.findViewById<TextView>(R.id.myCoins).text.toString())
    }

    @Test
    fun refusedCheckInShowsTheServerMessageAndCreditsNothing() {
        start()
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // The start's automatic check-in has landed when sign_date is today, so both later taps
        // are refused.
        until { user.fields["sign_date"] == LocalDate.now().toString() && earn.checkList.isNotEmpty() }
        val coins = UserInfoManager.coins
        home.check(home.checkList[0])
        until { ShadowToast.getTextOfLatestToast() == "今天已经签到过了" }
        // Cleared so the next wait sees a new toast rather than the first one.
        ShadowToast.reset()
        earn.check(earn.checkList[0])
        until { ShadowToast.getTextOfLatestToast() == "今天已经签到过了" }
        assertEquals(coins, UserInfoManager.coins)
    }
}
