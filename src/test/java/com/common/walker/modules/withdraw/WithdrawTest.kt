/*
 * Checks the withdraw screen, its record list and the home tab's withdraw button against the
 * TestBackend server. It covers both the client's own checks and the messages the server sends
 * back. logIn creates a user with a given coin count and bindings and loads its info into
 * UserInfoManager. choose taps a tier in the money grid, and withdraw taps the button and returns
 * the alert's text. Tests change server fields between taps, so each tap runs against the account
 * as last set. Waits go through until or TestBackend.waitFor.
 */
package com.common.walker.modules.withdraw

import android.app.Activity
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.AppHost
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.login.PhoneNumOperationActivity
import com.common.walker.request.RequestManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import walker.backend.BackendServer
import walker.backend.BackendServer.Account
import walker.backend.BackendServer.json
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    /**
     * A getter, so each use reads TestBackend.server afresh instead of keeping one reference for
     * the instance.
     */
    private val server get() = TestBackend.server

    @After
    fun logOut() {
        // Clears the login that logIn puts on UserInfoManager, so the next test starts as a
        // visitor.
        UserInfoManager.token = ""
    }

    /**
     * Unlike Screens.started, this checks no class name and does not run the app after setup.
     */
    private fun <T : Activity> started(type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()

    /** Runs the app (looper, clock, network) until the condition holds, at most 10 s. */
    private fun until(condition: () -> Boolean) {
        // A timeout ends the loop silently; callers such as assertText follow with their own
        // assertion, which then fails.
        val end = System.currentTimeMillis() + 10_000
        // The condition is tested before each step, so one that already holds costs no run at all.
        while (!condition() && System.currentTimeMillis() < end) AppHost.run(50)
    }

    /** The home tab's withdraw button, as the app shows it after its start. */
    private fun openFromHome(main: MainActivity): WithdrawActivity {
        // The home fragment's view is read from the activity that AppHost.launch returned, so the
        // same main can be reused after a login.
        main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
            .findViewById<View>(R.id.withdrawButton).performClick()
        return started(WithdrawActivity::class.java)
    }

    /**
     * The default phone and weixin bind both accounts, so a default logIn passes the binding
     * checks. An empty string leaves that binding off, as the client and server tests below rely
     * on.
     */
    private fun logIn(coins: Int, phone: String = "13800000000", weixin: String = "wx"): Account {
        val token = "withdraw-" + System.nanoTime()
        return server.newUser(token).apply {
            // Fields are set before the token and the load, so loadUserInfo fetches the account as
            // configured.
            this.coins = coins
            fields["phone"] = phone
            fields["weixin_id"] = weixin
            UserInfoManager.token = token
            loadUserInfo()
        }
    }

    private fun loadUserInfo() {
        // Nulling first makes the wait below detect this load rather than userInfo that was
        // already loaded.
        UserInfoManager.userInfo = null
        UserInfoManager.updateUserInfo()
        TestBackend.waitFor { UserInfoManager.userInfo != null }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun assertText(expected: String, activity: Activity, id: Int) {
        until { text(activity, id) == expected }
        // Runs even after until timed out, so a wrong text fails with both values shown.
        assertEquals(expected, text(activity, id))
    }

    private fun choose(activity: Activity, tier: Int) {
        val grid = activity.findViewById<RecyclerView>(R.id.withdrawMoneyGrid)
        // The grid lays out asynchronously; tier is an adapter position, and its holder is null
        // until that row is bound.
        until { grid.findViewHolderForAdapterPosition(tier) != null }
        grid.findViewHolderForAdapterPosition(tier)!!.itemView.findViewById<View>(R.id.contentView).performClick()
    }

    private fun records(withdraw: Activity): List<String> {
        withdraw.findViewById<View>(R.id.menu).performClick()
        val view = started(WithdrawRecordActivity::class.java).window.decorView
        // Either the first record's title or the empty-list text means the list has loaded.
        until { AppHost.texts(view).any { it == "微信提现" || it == "暂无提现记录" } }
        return AppHost.texts(view)
    }

    /** Taps the withdraw button after its 1 s debounce and answers the alert's content. */
    private fun withdraw(activity: Activity): String {
        // Remembered by identity so the wait below ends on a new dialog, even when its text
        // matches the last one.
        val before = ShadowDialog.getLatestDialog()
        // Thread.sleep passes wall-clock time, not the Robolectric clock that AppHost.run
        // advances.
        Thread.sleep(1000)
        activity.findViewById<View>(R.id.withdrawButton).performClick()
        TestBackend.waitFor { ShadowDialog.getLatestDialog() !== before }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.contentTextView).text.toString()
    }

    @Test
    fun withdrawFromHomeAsVisitorThenAsUser() {
        // With 20000 coins a visitor passes the coin check, so the refusal below comes from the
        // login check.
        server.visitor(RequestManager.requestBaseParameter.getValue("device_id")).coins = 20000
        val main = AppHost.launch() as MainActivity
        var withdraw = openFromHome(main)
        assertText("金币总额：20000", withdraw, R.id.coinCountTextView)
        // 3000 is what the default tier needs; no tier has been chosen yet.
        assertText("3000", withdraw, R.id.needCoinsTextView)
        assertEquals("需要登录后才能提现哦~", withdraw(withdraw))

        val user = logIn(20000)
        withdraw = openFromHome(main)
        // Tier 1 needs 10000, shown next. After the withdrawal 20000 − 10000 leaves 10000, both on
        // screen and on the server.
        choose(withdraw, 1)
        assertText("10000", withdraw, R.id.needCoinsTextView)
        assertEquals("提现申请已提交", withdraw(withdraw))
        assertText("金币总额：10000", withdraw, R.id.coinCountTextView)
        assertEquals(10000, user.coins)
        // The server stores tier 1's payment as the string "1".
        assertEquals("1", server.withdraw.records(user)[0]["payment"])
    }

    @Test
    fun clientChecksTheSelectedTierCoinsBindingsAndTier() {
        // 5000 coins and no bindings. Together with the record added next, each client check can
        // be made to fail in turn.
        val user = logIn(5000, "", "")
        server.withdraw.records(user).add(json("created_at", 0L, "payment", "0.3", "status", 0))
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // The newcomer tier is used: the first usable tier is the one selected and checked.
        assertText("10000", withdraw, R.id.needCoinsTextView)
        // The selected tier needs 10000 and the user has 5000, so the coin check fails first,
        // before any binding check.
        assertEquals("金币数还不够哦，继续加油吧~", withdraw(withdraw))
        // Tier 0 needs 3000, so 5000 passes the coin check. Weixin is checked first, then the
        // phone, then whether the tier is usable.
        choose(withdraw, 0)
        assertEquals("为了您的资金安全，提现需要绑定微信", withdraw(withdraw))
        user.fields["weixin_id"] = "wx"
        loadUserInfo()
        assertEquals("为了您的资金安全，提现需要绑定手机号", withdraw(withdraw))
        // Confirming the phone alert opens PhoneNumOperationActivity in bind mode, as the intent's
        // extra shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        val bind = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PhoneNumOperationActivity::class.java.name, bind.component!!.className)
        assertTrue(bind.getBooleanExtra("EXTRA_BIND_PHONE_NUM", false))
        user.fields["phone"] = "13800000000"
        loadUserInfo()
        // With both bound, only tier 0's earlier use remains, so the tier check refuses it.
        assertEquals("无法使用此提现档位", withdraw(withdraw))
    }

    @Test
    fun serverCodesAreShownAndAnAcceptedRequestReloads() {
        // Plenty of coins and no bindings, so each server code can be reached in turn by changing
        // one field.
        val user = logIn(100000, "", "")
        UserInfoManager.userInfo = null // not loaded yet: the client leaves the bindings to the server
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        assertText("3000", withdraw, R.id.needCoinsTextView)
        // The server checks the account's status first, then phone, weixin, tier and coins, then
        // its one-per-day rule.
        user.fields["status"] = 0
        assertEquals("账户不存在或已被封禁", withdraw(withdraw))
        user.fields["status"] = 1
        assertEquals("为了您的资金安全，提现需要绑定手机号", withdraw(withdraw))
        user.fields["phone"] = "13800000000"
        assertEquals("为了您的资金安全，提现需要绑定微信", withdraw(withdraw))
        user.fields["weixin_id"] = "wx"
        // A record for tier 0 now exists, so tier 0 is refused; choosing tier 1 below moves past
        // that.
        server.withdraw.records(user).add(json("created_at", 0L, "payment", "0.3", "status", 0))
        assertEquals("无法使用此提现档位", withdraw(withdraw))
        choose(withdraw, 1)
        // Tier 1 needs 10000, so 9999 is one coin short.
        user.coins = 9999
        assertEquals("金币数还不够哦，继续加油吧~", withdraw(withdraw))
        user.coins = 100000
        assertEquals("提现申请已提交", withdraw(withdraw))
        // The second request on the same day is refused after the first succeeded.
        assertEquals("一天只能提现一次，今日已经提现过", withdraw(withdraw))
        // The accepted request reloads the page: 100000 − 10000 = 90000.
        assertText("金币总额：90000", withdraw, R.id.coinCountTextView)

        // After the reload the notices go round once each, not twice. (Robolectric's ViewAnimator
        // shadow keeps the switcher's next view at its second child, which so holds the text set last.)
        val notices = List(12) {
            // Each sample advances the app 2 s, so twelve samples cover 24 s of rotation.
            AppHost.run(2000)
            (withdraw.findViewById<TextSwitcher>(R.id.noticeTextSwitcher).nextView as TextView).text.toString()
        }
        val count = notices.toSet().size
        // Counts the distinct texts and checks that the next count samples repeat the first count.
        // For example, three notices must run a, b, c, a, b, c.
        assertEquals(notices.take(count), notices.drop(count).take(count))
    }

    @Test
    fun aReloadWithoutNoticesKeepsThePage() {
        // Bound and rich enough, so the withdrawal below is accepted and the page reloads.
        logIn(100000)
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        assertText("3000", withdraw, R.id.needCoinsTextView)
        @Suppress("UNCHECKED_CAST")
        val endpoints = BackendServer::class.java.getDeclaredField("endpoints").apply { isAccessible = true }.get(server)
            as MutableMap<String, BackendServer.Endpoint>
        val config = endpoints.getValue("/api/cash-config")
        @Suppress("UNCHECKED_CAST")
        endpoints["/api/cash-config"] = BackendServer.Endpoint { (config.answer(it) as MutableMap<String, Any>).apply { put("notice", emptyList<Any>()) } }
        try {
            assertEquals("提现申请已提交", withdraw(withdraw))
            // Tier 0 costs 3000, so 100000 − 3000 = 97000 after the reload.
            assertText("金币总额：97000", withdraw, R.id.coinCountTextView)
            // Four seconds of app time with no notices; anything thrown here fails the test.
            AppHost.run(4000)
        } finally {
            // Restores the original endpoint even when an assertion fails, so later tests get
            // notices again.
            endpoints["/api/cash-config"] = config
        }
    }

    @Test
    fun recordsListShowsEachStatus() {
        val main = AppHost.launch() as MainActivity
        var withdraw = openFromHome(main)
        // As a visitor the list shows only its empty text.
        assertTrue(records(withdraw).contains("暂无提现记录"))

        val user = logIn(0)
        // The index doubles as the status, so payments 10, 5, 1 and 0.3 get statuses 0 to 3. Their
        // created_at values are 1700000000 plus 0 to 3 seconds.
        listOf("10", "5", "1", "0.3").forEachIndexed { status, payment ->
            server.withdraw.records(user).add(json("created_at", 1700000000L + status, "payment", payment, "status", status))
        }
        withdraw = openFromHome(main)
        val texts = records(withdraw)
        // 1700000000 s as milliseconds. All four records fall 20 to 23 seconds into one UTC
        // minute, so any of them formats to this string.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(1700000000000L))
        // The first entry shown is the 0.3 record: its title, date, the amount with a plus sign,
        // and the text for status 3.
        assertEquals(listOf("微信提现", date, "+0.3", "未知"), texts.subList(texts.indexOf("微信提现"), texts.indexOf("微信提现") + 4))
        assertTrue(texts.containsAll(listOf("审核中", "提现失败", "提现成功")))
        // Once records exist, the empty-list text must be gone.
        assertTrue("暂无提现记录" !in texts)
    }
}
