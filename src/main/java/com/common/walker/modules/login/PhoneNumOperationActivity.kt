/*
 * Takes a phone number and a verification code, then logs in or binds the number, depending on
 * whether the launching intent carries EXTRA_BIND_PHONE_NUM. Requesting a code saves the server's
 * code_sign in codeSign and starts a 60-second timer that keeps the resend button locked. The
 * confirm button then sends the number, the code and codeSign through login or bind. When bind
 * gets code 8092, it asks the user before calling forceBind. Every successful path refreshes the
 * user info and finishes the activity, and only login posts LoginEvent.
 */
package com.common.walker.modules.login

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.common.walker.BaseActivity
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.LoginEvent
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.request.BaseCallback
import com.common.walker.request.LoginRequest
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData

import org.greenrobot.eventbus.EventBus

import java.util.regex.Pattern

import org.json.JSONObject

class PhoneNumOperationActivity : BaseActivity() {

    companion object {
        /**
         * Only the presence of this extra is checked, so any value switches the screen to bind
         * mode.
         */
        const val EXTRA_BIND_PHONE_NUM = "EXTRA_BIND_PHONE_NUM"
    }
    private val request = RequestManager.retrofit.create(LoginRequest::class.java)
    private var isBindPhoneNum = false
    /**
     * This stays empty until a code request returns one. The same value is passed to both
     * phoneLogin and phoneBind.
     */
    private var codeSign = "" // 验证码的标识
    /**
     * Counts down 60000 ms in 1000 ms steps, so the button label updates about once a second for a
     * minute.
     */
    val timer = object : CountDownTimer(60000, 1000){
        override fun onFinish() {
            // 倒计时结束
            findViewById<Button>(R.id.getVerifyCodeButton).apply {
                // This is the only place that unlocks the button after a successful code request.
                isClickable = true
                setBackgroundResource(R.drawable.shape_arc_rect_deep_green)
                text = "重新发送"
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59999 ms left shows as 59 seconds.
            findViewById<Button>(R.id.getVerifyCodeButton).text = "还剩${millisUntilFinished/1000}秒"
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phonenum_operation)

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.login)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }

        // This must run before the title overrides below, which replace the login texts set just
        // above.
        isBindPhoneNum = intent.hasExtra(EXTRA_BIND_PHONE_NUM)
        // 绑定手机号
        if(isBindPhoneNum) {
            findViewById<TextView>(R.id.toolbarTitle).text = "绑定手机号"
            findViewById<TextView>(R.id.titleTextView).text = "绑定手机号"
            findViewById<Button>(R.id.confirmButton).text = "确定"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops pending ticks from touching this activity's views after it is
        // destroyed.
        timer.cancel()
    }

    fun onGetVerifyCodeButtonClicked(view: View){
        val phoneNum = findViewById<EditText>(R.id.phoneNumEditText).text.toString()
        if(TextUtils.isEmpty(phoneNum) || !isChinaPhoneNumber(phoneNum)){
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        // Locking before the request blocks repeat taps while it is in flight. Every outcome below
        // either keeps it locked under the timer or unlocks it.
        findViewById<Button>(R.id.getVerifyCodeButton).isClickable = false
        request.getVerifyCode(phoneNum).enqueue(object : BaseCallback(){
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data as JSONObject
                // codeSign is overwritten even when the code check fails. optString yields an
                // empty string when the key is absent, which sends the flow to the else branch.
                codeSign = data.optString("code_sign")
                if(resultData.code == RequestManager.REQUEST_SUCCESS_CODE && codeSign.isNotEmpty()){
                    findViewById<Button>(R.id.getVerifyCodeButton).isClickable = false
                    findViewById<Button>(R.id.getVerifyCodeButton).setBackgroundResource(R.drawable.shape_arc_rect_gray)
                    // The button stays unclickable until the timer's onFinish unlocks it.
                    timer.start()
                    findViewById<EditText>(R.id.verifyCodeEditText).requestFocus()
                    Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                }else{
                    findViewById<Button>(R.id.getVerifyCodeButton).isClickable = true
                    Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponseFailed() {
                // Unlocks the button so the user can retry after a transport failure.
                findViewById<Button>(R.id.getVerifyCodeButton).isClickable = true
                Toast.makeText(this@PhoneNumOperationActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun isChinaPhoneNumber(number: String) : Boolean{
        // This matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. For
        // example, 13812345678 passes and 12812345678 fails.
        val regex = "^[1][3-9][0-9]{9}$"
        return Pattern.matches(regex, number)
    }

    fun onConfirmButtonClicked(view: View){
        val phoneNum = findViewById<EditText>(R.id.phoneNumEditText).text.toString()
        if(TextUtils.isEmpty(phoneNum) || !isChinaPhoneNumber(phoneNum)){
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        val verifyCode = findViewById<EditText>(R.id.verifyCodeEditText).text.toString()
        // Only a minimum length is checked here, so "123" is rejected but any string of four or
        // more characters goes to the server.
        if(TextUtils.isEmpty(verifyCode) || verifyCode.length < 4){
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show()
            return
        }
        if(isBindPhoneNum){
            bind(phoneNum, verifyCode)

        }else {
            login(phoneNum, verifyCode)
        }

    }

    private fun login(phoneNum: String, verifyCode: String){
        // Sends the codeSign from the most recent code request along with the typed number and
        // code.
        request.phoneLogin(phoneNum, verifyCode, codeSign).enqueue(object : BaseCallback(){
            override fun onResponseSucceed(resultData: ResultData) {
                val token = (resultData.data as JSONObject).optString("token")
                if(resultData.code == RequestManager.REQUEST_SUCCESS_CODE && token.isNotEmpty()){
                    // The token is stored before MainActivity starts and before updateUserInfo
                    // runs, which lets both act on the new login state.
                    UserInfoManager.token = token
                    timer.cancel()
                    //登录成功后，隐藏软键盘
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    startActivity(SingleTopIntent(this@PhoneNumOperationActivity, MainActivity::class.java))
                    // If LoginPathChooseActivity is still registered, it receives this event,
                    // starts MainActivity too, and finishes itself.
                    EventBus.getDefault().post(LoginEvent()) //发出登录成功通知
                    UserInfoManager.updateUserInfo()
                    finish()
                    Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponseFailed() {
                Toast.makeText(this@PhoneNumOperationActivity, "登录失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun bind(phoneNum: String, verifyCode: String){
        request.phoneBind(phoneNum, verifyCode, codeSign).enqueue(object : BaseCallback(){
            override fun onResponseSucceed(resultData: ResultData) {
                // Bind success is tested against the literal 0 rather than REQUEST_SUCCESS_CODE.
                // Code 8092 opens a confirmation dialog instead of a toast.
                when(resultData.code){
                    8092 -> {
                        val alert = SimpleAlert(this@PhoneNumOperationActivity,
                            "该手机号已被其他账号绑定，继续绑定将会丢失其他账户数据",
                            "继续绑定",
                            "取消").apply {
                            setConfirmListener {
                                // forceBind is called only when the user confirms. Cancelling
                                // leaves the screen open.
                                forceBind(phoneNum)
                            }
                        }
                        showDialog(alert)
                    }
                    // Unlike login, a successful bind neither posts LoginEvent nor starts
                    // MainActivity. It only refreshes the user info and closes this screen.
                    0 ->{
                        Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                        //绑定成功后，隐藏软键盘
                        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        //发布绑定手机号成功通知 (with the user info that now holds the number)
                        UserInfoManager.updateUserInfo()
                        finish()
                    }
                    else -> Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                }

            }

            override fun onResponseFailed() {
                Toast.makeText(this@PhoneNumOperationActivity, "绑定失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    fun forceBind(phoneNum: String){
        // Only the phone number is sent here, with no verification code or codeSign. It is reached
        // through the 8092 dialog in bind.
        request.forceBindPhone(phoneNum).enqueue(object : BaseCallback(){
            override fun onResponseSucceed(resultData: ResultData) {
                if(resultData.code == RequestManager.REQUEST_SUCCESS_CODE ){
                    Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                    //绑定成功后，隐藏软键盘
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    //发布绑定手机号成功通知
                    UserInfoManager.updateUserInfo()
                    // Finishing returns the user to the previous screen on the back stack.
                    finish()

                }else{
                    Toast.makeText(this@PhoneNumOperationActivity, resultData.msg, Toast.LENGTH_LONG).show()
                }
            }
            override fun onResponseFailed() {
                Toast.makeText(this@PhoneNumOperationActivity,"绑定失败", Toast.LENGTH_LONG).show()
            }
        })
    }
}
