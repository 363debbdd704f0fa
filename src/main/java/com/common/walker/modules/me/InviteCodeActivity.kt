/*
 * Lets the user enter an invite code and submits it as the INPUT_INVITE_CODE task of LIFE_CYCLE
 * type. The two public View handlers either clear the field or send the code. On a success code
 * the screen shows a toast, posts RefreshTaskEvent on the default EventBus, hides the keyboard and
 * closes. Any other outcome shows an alert and leaves the screen open.
 */
package com.common.walker.modules.me

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.common.walker.BaseActivity
import com.common.walker.R
import com.common.walker.common.RefreshTaskEvent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.earn.TaskId
import com.common.walker.modules.earn.TaskType
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.UserRequest

import org.greenrobot.eventbus.EventBus

class InviteCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "填写邀请码"
    }

    //清空
    fun onClearButtonClicked(view: View) {
        val editText = findViewById<EditText>(R.id.inviteCodeEditText)
        editText.text.clear()
    }

    //完成
    fun onCommitNowButtonClicked(view: View) {
        val editText = findViewById<EditText>(R.id.inviteCodeEditText)
        val inviteCode = editText.text.toString()
        // Only the empty string is rejected; the code is sent untrimmed.
        if (inviteCode.isEmpty()) {
            Toast.makeText(this, "邀请码不能为空哦~", Toast.LENGTH_LONG).show()
            return
        }

        RequestManager.retrofit.create(UserRequest::class.java).apply {
            // The call carries the task id value, then the task type value, then the typed code.
            this.sendInviteCode(TaskId.INPUT_INVITE_CODE.value, TaskType.LIFE_CYCLE.value, inviteCode)
                .enqueue(object : BaseCallback() {
                    override fun onResponseFailed() {
                        SimpleAlert(this@InviteCodeActivity, getString(R.string.request_error), "确定").show()
                    }

                    override fun onResponseSucceed(resultData: ResultData) {
                        // A non-success code shows the server's own msg, while a transport failure
                        // shows the generic request_error text. Both keep the activity open so the
                        // user can try again.
                        if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) SimpleAlert(this@InviteCodeActivity, resultData.msg, "确定").show()
                        else {
                            Toast.makeText(this@InviteCodeActivity, "验证成功！", Toast.LENGTH_LONG).show()
                            // RefreshTaskEvent is posted before finish, while this activity
                            // is still alive.
                            EventBus.getDefault().post(RefreshTaskEvent())
                            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                            // The keyboard is hidden before finish using the window token of the
                            // focused view. HIDE_NOT_ALWAYS leaves a keyboard that was forced
                            // open.
                            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                            finish()
                        }
                    }

                })
        }
    }
}
