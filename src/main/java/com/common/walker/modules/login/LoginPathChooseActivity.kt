/*
 * Offers the ways to log in and waits for a login to complete: it registers with the default
 * EventBus in onCreate and unregisters in onDestroy. While it is alive, a posted LoginEvent opens
 * MainActivity and closes this screen.
 */
package com.common.walker.modules.login

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.common.walker.BaseActivity
import com.common.walker.MainActivity
import com.common.walker.R
import com.common.walker.common.LoginEvent
import com.common.walker.common.SingleTopIntent
import com.ruichengtaihe.walker.wxapi.WXManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPathChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_choose)

        findViewById<TextView>(R.id.toolbarTitle).text = "登录"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        // Because it registers here and unregisters only in onDestroy, a LoginEvent posted while
        // another screen is on top still reaches this activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode runs this handler on the main thread, so starting an activity here works
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent){
        startActivity(SingleTopIntent(this, MainActivity::class.java))
        finish()
    }

    fun onPhoneNumLoginButtonClicked(view: View){
        startActivity(SingleTopIntent(this,PhoneNumOperationActivity::class.java))
    }

    fun onWeixinLoginButtonClicked(view: View){
        WXManager.tryToLogin(this)
    }
}
