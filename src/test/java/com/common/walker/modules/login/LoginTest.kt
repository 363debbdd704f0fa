/*
 * Robolectric tests that drive the phone-login, phone-binding and Weixin-binding screens against
 * TestBackend.server, and check both what the screens show and the fields of the backend accounts.
 * Each test makes its own tokens and Weixin ids from System.nanoTime, and each test instance makes
 * its own phone number, so accounts from different tests don't clash on the one backend. sendCode
 * and personalInfoRows walk a screen through steps that several tests share. The tests wait on
 * asynchronous results with until. logOut clears the token after every test.
 */
package com.common.walker.modules.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.AppHost
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.modules.earn.TaskAdapter
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.home.HomeFragment
import com.common.walker.modules.me.PersonalInfoActivity
import com.common.walker.modules.me.Screens
import com.common.walker.modules.me.Screens.row
import com.common.walker.modules.me.Screens.started
import com.common.walker.modules.me.Screens.until
import com.common.walker.request.RequestManager
import com.ruichengtaihe.walker.wxapi.WXManager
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
import org.robolectric.shadows.ShadowToast
import walker.backend.AccountEndpoints
import walker.backend.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val server = TestBackend.server
    /**
     * "139" plus the last eight digits of nanoTime, zero-padded; for example, a nanoTime ending in
     * …00001234 gives 13900001234.
     */
    private val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    @After
    fun logOut() {
        // An empty token leaves the next test, which may run in the same process, starting as a
        // visitor.
        UserInfoManager.token = ""
    }

    /** Sends the code to the number on the phone screen and types the code received. */
    private fun sendCode(screen: PhoneNumOperationActivity): Button {
        val button = screen.findViewById<Button>(R.id.getVerifyCodeButton)
        screen.findViewById<EditText>(R.id.phoneNumEditText).setText(phone)
        screen.onGetVerifyCodeButtonClicked(button)
        // Waits until the button's text carries the prefix that appears once a send has gone
        // through; before that, no code has been recorded for this phone.
        until { button.text.startsWith("还剩") }
        // The code is read from the backend's INBOX entry for this phone, the same code the real
        // flow would deliver.
        screen.findViewById<EditText>(R.id.verifyCodeEditText).setText(AccountEndpoints.INBOX[phone])
        return button
    }

    /** The personal info screen's rows, opened from the me tab's settings button. */
    private fun personalInfoRows(me: View): RecyclerView {
        me.findViewById<View>(R.id.settingButton).performClick()
        // Tapping the settings button starts PersonalInfoActivity, and started returns that
        // screen, whose list holds the rows the binding tests tap by index.
        return started(PersonalInfoActivity::class.java).findViewById(R.id.recyclerView)
    }

    @Test
    fun a5PhoneLoginShowsTheUser() {
        val (_, me) = Screens.meTab()
        me.findViewById<View>(R.id.userClickRegion).performClick()
        val choose = started(LoginPathChooseActivity::class.java)
        choose.onPhoneNumLoginButtonClicked(me)
        val login = started(PhoneNumOperationActivity::class.java)
        // This eleven-digit number fails the screen's own check, so the toast below is shown in
        // place of a send.
        login.findViewById<EditText>(R.id.phoneNumEditText).setText("12345678901")
        login.onGetVerifyCodeButtonClicked(me)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        val button = sendCode(login)
        // While the countdown runs, the button refuses taps.
        assertTrue(!button.isClickable)
        // Idling the main looper for 61 s of virtual time runs the countdown to its end, after
        // which the button shows the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新发送", button.text.toString())
        login.onConfirmButtonClicked(button)
        // Login counts as done once the fetched user info carries this test's phone.
        until { UserInfoManager.userInfo?.phone == phone }
        assertTrue(choose.isFinishing && login.isFinishing)
        // Both login screens go back to the main screen beneath them, so it stays the only one.
        val mains = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name, MainActivity::class.java.name), mains.map { it.component!!.className })
        // Both flags must be set: (flags and backToIt) == backToIt fails if either bit is missing.
        val backToIt = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        assertTrue(mains.all { it.flags and backToIt == backToIt })
        // The me tab refreshes to the server's nickname for the new user.
        assertEquals(UserInfoManager.userInfo!!.nickName, me.findViewById<TextView>(R.id.userNameTextView).text.toString())
    }

    @Test
    fun a6BindPhoneTakenByAnotherUserAfterConfirm() {
        // A second account already holds the phone, which makes binding it ask for confirmation.
        val other = server.newUser("a6o${System.nanoTime()}").apply { fields["phone"] = phone }
        val token = "a6${System.nanoTime()}"
        val user = server.newUser(token)
        val (_, me) = Screens.meTab(token)
        val rows = personalInfoRows(me)
        // Row 3 of the personal info list opens the bind-phone screen, as its title shows.
        row(rows, 3).performClick()
        val bind = started(PhoneNumOperationActivity::class.java)
        assertEquals("绑定手机号", bind.findViewById<TextView>(R.id.titleTextView).text.toString())
        bind.onConfirmButtonClicked(sendCode(bind))
        // The taken-phone dialog is recognised by its confirm button's text; the wait is needed
        // because the clash is reported only after the server answers.
        until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.confirmButton)?.text?.toString() == "继续绑定" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        until { row(rows, 3).findViewById<TextView>(R.id.desc).text.toString() == "已绑定" }
        // Confirming moves the phone: this user now has it, and the other account's phone field is
        // cleared.
        assertEquals(phone to "", user.fields["phone"] to other.fields["phone"])
    }

    @Test
    fun a7WeixinBindLoginAndShareReward() {
        // The Weixin id the backend returns for this device's device_id is set to a fresh value,
        // so the bind on row 4 gets an id that no other account holds.
        AccountEndpoints.WEIXIN[RequestManager.requestBaseParameter.getValue("device_id")] = "wx${System.nanoTime()}"
        // putIfAbsent keeps any share reward already registered, so only a missing one is added.
        server.rewards.putIfAbsent(TaskId.SHARE_TO_FRIEND.value) { BackendServer.Grant(30, "", false) }
        val token = "a7${System.nanoTime()}"
        val user = server.newUser(token)
        val (main, me) = Screens.meTab(token)
        val rows = personalInfoRows(me)
        row(rows, 4).performClick()
        until { row(rows, 4).findViewById<TextView>(R.id.desc).text.toString() == "已绑定" }
        // The invite-friend task's share ends in the share task's reward.
        WXManager.inviteFriend(main, 100)
        // A rise in the user's coins on the server shows that the share reward was granted.
        until { user.coins > 0 }
        // The home tab's share row follows the claim too.
        val tasks = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById<RecyclerView>(R.id.taskRecyclerView)
        // The share task's row is found by its id in the adapter's data, since its position in the
        // list is not fixed.
        until { row(tasks, (tasks.adapter as TaskAdapter).data.indexOfFirst { it.id == TaskId.SHARE_TO_FRIEND }).findViewById<TextView>(R.id.progressDesc).text.toString() == "1/3" }
        // After row 7 is tapped, row 4 falls back to its unbound label, and the me tab's user
        // region again opens the login choice screen.
        row(rows, 7).performClick()
        until { row(rows, 4).findViewById<TextView>(R.id.desc).text.toString() == "去绑定" }
        me.findViewById<View>(R.id.userClickRegion).performClick()
        started(LoginPathChooseActivity::class.java).onWeixinLoginButtonClicked(me)
        // Weixin login lands on the same account, because the device's Weixin id was bound to it
        // above.
        until { UserInfoManager.userInfo?.id == user.id }
    }

    @Test
    fun a7WeixinHeldByAnotherUserIsTakenOnlyOnceConfirmed() {
        val weixin = "wx${System.nanoTime()}"
        AccountEndpoints.WEIXIN[RequestManager.requestBaseParameter.getValue("device_id")] = weixin
        val other = server.newUser("a7o${System.nanoTime()}").apply { fields["weixin_id"] = weixin }
        val token = "a7f${System.nanoTime()}"
        val user = server.newUser(token)
        val (_, me) = Screens.meTab(token)
        val rows = personalInfoRows(me)
        // The first round cancels the takeover and the second confirms it, so the test checks that
        // only confirming moves the Weixin id.
        for (button in listOf(R.id.cancelButton, R.id.confirmButton)) {
            // Remembering the last dialog makes the wait below require a new dialog, not the one
            // left from the previous round.
            val before = ShadowDialog.getLatestDialog()
            row(rows, 4).performClick()
            until { ShadowDialog.getLatestDialog().let { it !== before && it?.findViewById<TextView>(R.id.confirmButton)?.text?.toString() == "继续绑定" } }
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            // Gives the app 500 ms to act on the tap before the fields are checked.
            AppHost.run(500)
            if (button == R.id.cancelButton) assertEquals("" to weixin, user.fields["weixin_id"] to other.fields["weixin_id"])
        }
        until { row(rows, 4).findViewById<TextView>(R.id.desc).text.toString() == "已绑定" }
        assertEquals(weixin to "", user.fields["weixin_id"] to other.fields["weixin_id"])
    }

    @Test
    fun aWrongOrShortCodeLogsNobodyIn() {
        // Referenced only so that the backend is up before the screen is built.
        TestBackend.server
        val login = Robolectric.buildActivity(PhoneNumOperationActivity::class.java).setup().get()
        val button = sendCode(login)
        val code = login.findViewById<EditText>(R.id.verifyCodeEditText)
        // A three-digit code is rejected by the screen itself with a toast.
        code.setText("123")
        login.onConfirmButtonClicked(button)
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast())
        // Chooses a six-digit code that is sure to differ from the real one: 000001 if the real
        // code is 000000, otherwise 000000.
        code.setText(if (AccountEndpoints.INBOX[phone] == "000000") "000001" else "000000")
        login.onConfirmButtonClicked(button)
        // This rejection comes from the server, so the toast arrives only after the request
        // returns.
        until { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(!UserInfoManager.isLogin() && !login.isFinishing)
    }
}
