/*
 * Drives the me tab and the account screens it opens against the TestBackend server. Each test
 * checks what a tap changes: the server's account fields, the clipboard, the latest toast or
 * dialog, and the next started activity. A test first sets up its account. That is either the
 * visitor found by the device_id in RequestManager's base parameters, or a new user under a
 * nanoTime token. It then starts the app through Screens.meTab with that token. Screens.row,
 * started and until carry the UI steps: bring a list row into view, set up the activity the last
 * tap launched, and run the app until a condition holds.
 */
package com.common.walker.modules.me

import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.R
import com.common.walker.TestBackend
import com.common.walker.UserInfoManager
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.modules.me.Screens.clipboard
import com.common.walker.modules.me.Screens.row
import com.common.walker.modules.me.Screens.started
import com.common.walker.modules.me.Screens.until
import com.common.walker.modules.withdraw.WithdrawActivity
import com.common.walker.request.RequestManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlinx.android.synthetic.main.activity_general_webview.networkErrorLayer
import kotlinx.android.synthetic.main.activity_general_webview.webView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MeTest {

    /**
     * Read once per test instance, so the server is reached before any test body runs. The tests
     * use it to create accounts and to read back the fields the app changed.
     */
    private val server = TestBackend.server

    @After
    fun logOut() {
        // UserInfoManager is used without an instance, so a token set in one test would still be
        // set in the next. An empty token is the visitor state that meTab() uses by default.
        UserInfoManager.token = ""
    }

    /**
     * Row positions used below are 0 for the double-coins switch, 1 for the copy row, 2 for
     * feedback (see a3) and 3 for withdraw.
     */
    @Test
    fun a1MeTabAsVisitorWithEachRow() {
        // The visitor record is keyed by the same device_id the client sends, so the test and the
        // app address one server account.
        val visitor = server.visitor(RequestManager.requestBaseParameter.getValue("device_id"))
        // Starting from 0 makes the later wait for 1 show that the switch tap reached the server,
        // not a leftover value.
        visitor.fields["is_open_ads"] = 0
        val (_, me) = Screens.meTab()
        // A visitor sees the fixed slogan in the invite-code field rather than a code, and the
        // login prompt is shown.
        assertEquals("让您的每一步都有价值", me.findViewById<TextView>(R.id.inviteCodeTextView).text.toString())
        assertTrue(me.findViewById<View>(R.id.loginTextView).isShown)
        // As a visitor, the user region must launch the login path chooser; started asserts the
        // next intent's class name.
        me.findViewById<View>(R.id.userClickRegion).performClick()
        started(LoginPathChooseActivity::class.java)
        val rows = me.findViewById<RecyclerView>(R.id.meRecyclerView)
        // A tap on the double-coins row's switch is the row's: the server turns the mode on.
        val switch = row(rows, 0).findViewById<Switch>(R.id.switchCheck)
        // A down and an up event at the switch's x and y plus 5 px are dispatched to the row view.
        // This runs the row's touch handling instead of calling performClick on the switch itself.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            row(rows, 0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, switch.x + 5, switch.y + 5, 0))
        }
        // The row is looked up again on each poll rather than reusing the switch found above, so a
        // rebound row is still checked.
        until { visitor.fields["is_open_ads"] == 1 && row(rows, 0).findViewById<Switch>(R.id.switchCheck).isChecked }
        // Off only after the alert's confirm.
        row(rows, 0).performClick()
        // Confirming the latest dialog is what turns the mode off; the wait below expects the
        // server field back at 0 and the switch unchecked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        until { visitor.fields["is_open_ads"] == 0 && !row(rows, 0).findViewById<Switch>(R.id.switchCheck).isChecked }
        row(rows, 1).performClick()
        // The expected clipboard text is read from the row's own descTextView, so the test does
        // not fix the copied number.
        assertEquals(row(rows, 1).findViewById<TextView>(R.id.descTextView).text.toString(), clipboard())
        assertEquals("QQ号复制成功", ShadowToast.getTextOfLatestToast())
        row(rows, 3).performClick()
        started(WithdrawActivity::class.java)
    }

    @Test
    fun a2PersonalInfoRowsPagesConfigViewerAndUnregister() {
        // The nanoTime suffix gives each run its own token, so newUser creates a fresh account
        // with its own nickname and invitation code.
        val token = "a2${System.nanoTime()}"
        val user = server.newUser(token)
        val (_, me) = Screens.meTab(token)
        assertEquals(user.fields["nickname"], me.findViewById<TextView>(R.id.userNameTextView).text.toString())
        me.findViewById<View>(R.id.settingButton).performClick()
        // The settings button opens PersonalInfoActivity; its list is the one whose rows 2, 5 and
        // 6 are tapped below.
        val info = started(PersonalInfoActivity::class.java)
        val rows = info.findViewById<RecyclerView>(R.id.recyclerView)
        row(rows, 2).performClick()
        // Row 2 copies the user's own invitation code, compared with the server's field.
        assertEquals(user.fields["invitation_code"], clipboard())
        // Each page opens under its own title.
        for (position in 5..6) {
            row(rows, position).performClick()
            val web = started(GeneralWebViewActivity::class.java)
            val page = web.intent
            // The URL's last path segment is taken as a file name under src/main/assets. The
            // relative path resolves against the test process's working directory, and the page
            // text is read from there.
            val html = File("src/main/assets/" + page.getStringExtra("EXTRA_KEY_URL")!!.substringAfterLast('/')).readText()
            assertTrue(html.contains("<title>${page.getStringExtra("EXTRA_KEY_TITLE")}</title>"))
            // An image that fails to load leaves the page in view.
            val image = object : WebResourceRequest {
                override fun getUrl() = Uri.parse("file:///android_asset/missing.png")
                override fun isForMainFrame() = false
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            val error = object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
                override fun getDescription() = "missing.png"
            }
            // The shadow exposes the WebViewClient that the activity installed, and its
            // onReceivedError is called here as the web view would call it.
            shadowOf(web.webView).webViewClient.onReceivedError(web.webView, image, error)
            assertEquals(View.INVISIBLE, web.networkErrorLayer.visibility)
        }
        // Four long clicks on the trigger are what open ConfigActivity; started fails if any other
        // activity was launched.
        repeat(4) { info.findViewById<View>(R.id.adConfigTrigger).performLongClick() }
        started(ConfigActivity::class.java)
        // The menu starts unregistering. After the dialog's confirm, the wait expects the token
        // cleared and the success toast.
        info.findViewById<View>(R.id.menu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        until { UserInfoManager.token.isEmpty() }
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun a3FeedbackRefusesEmptyTextAndSendsText() {
        val (_, me) = Screens.meTab()
        row(me.findViewById(R.id.meRecyclerView), 2).performClick()
        val feedback = started(FeedbackActivity::class.java)
        // With the text field still empty, confirm must only toast and send nothing.
        feedback.findViewById<View>(R.id.confirmButton).performClick()
        assertEquals("反馈内容不能为空哦~", ShadowToast.getTextOfLatestToast())
        // The nanoTime suffix makes the text unique, so the server-side check below finds this
        // run's entry and not an older one.
        val text = "a3 ${System.nanoTime()}"
        feedback.findViewById<EditText>(R.id.feedbackEditText).setText(text)
        feedback.findViewById<View>(R.id.confirmButton).performClick()
        until { feedback.isFinishing }
        assertEquals("提交成功，感谢您的宝贵建议~", ShadowToast.getTextOfLatestToast())
        val visitor = server.visitor(RequestManager.requestBaseParameter.getValue("device_id"))
        // The server keeps feedback as a list on the visitor record, so every submission is kept
        // and contains checks for this one.
        assertTrue((visitor.fields["feedback"] as List<*>).contains(text))
    }

    @Test
    fun a4InviteCodeRefusesEmptyAndWrongCodesAndTakesAUsersCode() {
        // A second user supplies a real invitation code for the last step.
        val inviter = server.newUser("a4i${System.nanoTime()}")
        val token = "a4${System.nanoTime()}"
        val user = server.newUser(token)
        // Logs in as the new user and loads its info; the returned screens are not needed.
        Screens.meTab(token)
        // As the invite-code task opens it.
        val invite = Robolectric.buildActivity(InviteCodeActivity::class.java).setup().get()
        val code = invite.findViewById<EditText>(R.id.inviteCodeEditText)
        // The click handler is called directly with the edit text. An empty code is refused by a
        // toast before any request.
        invite.onCommitNowButtonClicked(code)
        assertEquals("邀请码不能为空哦~", ShadowToast.getTextOfLatestToast())
        code.setText("0")
        invite.onCommitNowButtonClicked(code)
        // The unknown code's reply comes back as dialog text after a server round trip. No dialog
        // may exist yet, hence the safe calls inside until.
        until { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.contentTextView)?.text?.toString() == "邀请码不存在" }
        code.setText(inviter.fields["invitation_code"] as String)
        invite.onCommitNowButtonClicked(code)
        until { invite.isFinishing }
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast())
        // The server records the inviter's code on the user who entered it.
        assertEquals(inviter.fields["invitation_code"], user.fields["inviter_code"])
    }

    @Test
    fun aRefusedUnregisterShowsTheServersWordAndKeepsTheLogin() {
        // Reading the property reaches the server before the activity's request; no meTab call is
        // made in this test.
        TestBackend.server
        // A token the server has never issued, so the unregister request is refused with the
        // server's expired-login message.
        UserInfoManager.token = "unknown${System.nanoTime()}"
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        info.findViewById<View>(R.id.menu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmButton).performClick()
        until { ShadowToast.getTextOfLatestToast() == "登录已失效" }
        // After the refusal the token stays set, so isLogin still reports true.
        assertTrue(UserInfoManager.isLogin())
    }
}
