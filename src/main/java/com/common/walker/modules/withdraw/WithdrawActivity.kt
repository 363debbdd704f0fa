/*
 * Runs the withdrawal screen. It shows the user's coins and money, loads withdrawal tiers and
 * rolling notices from the server, lets the user pick a tier in a three-column grid, and submits a
 * withdrawal. requestWithdrawInfo fills withdrawData and noticeList. The grid adapter is handed
 * that same withdrawData list, so refreshes only need a notify. The chosen tier is tracked twice,
 * by selectedPosition and by each item's isSelected flag, and both must change together. A button
 * click runs a chain of local checks before withdraw(), and the notice text rotates every two
 * seconds through handler messages.
 */
package com.common.walker.modules.withdraw

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.walker.BaseActivity
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.OnItemClickListener
import com.common.walker.common.RefreshTaskEvent
import com.common.walker.common.SingleTopIntent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.modules.login.LoginPathChooseActivity
import com.common.walker.modules.login.PhoneNumOperationActivity
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.WithdrawRequest
import com.common.walker.request.WithdrawRequestHelper
import com.prinotec.cnframework.utils.HBHandler
import com.ruichengtaihe.walker.wxapi.WXManager

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class WithdrawActivity : BaseActivity(), HBHandler.IHandler {
    private companion object {
        /**
         * The what code that marks notice-rotation messages, both the first one posted after
         * loading and each one handleMessage re-posts.
         */
        const val MESSAGE_NOTICE_LOOP = 1024
    }

    /**
     * Stays null until the runnable posted in onCreate runs after layout, so a server response can
     * arrive before it exists; every use goes through ?.
     */
    private var withdrawAdapter: WithdrawAdapter? = null

    private val noticeList = mutableListOf<String>()
    /**
     * This list instance is given to WithdrawAdapter, so it is cleared and refilled in place
     * rather than replaced, and the adapter sees the new items after a notify.
     */
    private val withdrawData = mutableListOf<WithdrawData>()
    /**
     * Index into withdrawData that the button handler reads for the coin check; it is set on load
     * and on every grid click, together with the isSelected flags.
     */
    private var selectedPosition = 0

    /**
     * Time of the last accepted withdraw click, used for a one-second debounce.
     */
    private var lastClickWithdrawButtonTime = 0L

    /**
     * Turns the withdraw button on or off together with its label; withdraw() turns it off for the
     * whole request and each response path turns it back on.
     */
    private fun changeWithdrawButtonStatues(enable: Boolean) {
        if (enable) {
            findViewById<Button>(R.id.withdrawButton).apply {
                isClickable = true
                isEnabled = true
                text = "立即提现"
            }
        } else {
            findViewById<Button>(R.id.withdrawButton).apply {
                isClickable = false
                isEnabled = false
                text = "提现中"
            }
        }
    }

    // Shows the next notice and schedules the one after it
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MESSAGE_NOTICE_LOOP -> {
                (msg.obj as? Int)?.let { lastIndex ->
                    val index = if (lastIndex >= noticeList.size - 1) 0 else lastIndex + 1
                    // msg.obj carries the index shown last, and the index wraps to 0 after the
                    // final notice. For example, with 3 notices, lastIndex 2 gives 0.
                    // A reload may have left no notices; the loop goes on and shows none.
                    if (index < noticeList.size) findViewById<TextSwitcher>(R.id.noticeTextSwitcher).setText(noticeList[index])

                    // The reposted message carries the index just shown, so the next run advances
                    // from it.
                    val message = handler.obtainMessage().apply {
                        what = MESSAGE_NOTICE_LOOP
                        obj = index
                    }
                    handler.sendMessageDelayed(message, 2000)
                }
            }
        }
    }

    /**
     * Messages sent through this handler drive the notice loop in handleMessage.
     */
    private val handler = HBHandler(this)

    private fun createTextSwitcherAnimation() {
        // Uses the laid-out height if there is one, otherwise measures with unspecified specs (0,
        // 0) to get a natural height, since this can run before the first layout.
        val height: Int = findViewById<TextSwitcher>(R.id.noticeTextSwitcher).run {
            if (height > 0) height else {
                measure(0, 0)
                measuredHeight
            }
        }
        val inAnimationAlpha = AlphaAnimation(0F, 1F)
        // The incoming text slides from one full height below into place while fading in; for a
        // height of 40 px it moves from y 40 to y 0.
        val inAnimationTranslate =
            TranslateAnimation(
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                height.toFloat(),
                Animation.ABSOLUTE,
                0F
            )
        // Passing true makes both animations in the set share one interpolator, so fade and slide
        // stay in step over the 500 ms.
        val inAnimation = AnimationSet(true)
        inAnimation.addAnimation(inAnimationAlpha)
        inAnimation.addAnimation(inAnimationTranslate)
        inAnimation.duration = 500
        val outAnimationAlpha = AlphaAnimation(1F, 0F)
        // The outgoing text slides up by the same height while fading out, from y 0 to y -40 for
        // the same 40 px example.
        val outAnimationTranslate =
            TranslateAnimation(
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                0F,
                Animation.ABSOLUTE,
                -height.toFloat()
            )
        val outAnimation = AnimationSet(true)
        outAnimation.addAnimation(outAnimationAlpha)
        outAnimation.addAnimation(outAnimationTranslate)
        outAnimation.duration = 500
        findViewById<TextSwitcher>(R.id.noticeTextSwitcher).apply {
            this.inAnimation = inAnimation
            this.outAnimation = outAnimation
        }
    }

    @SuppressLint("SetTextI18n")
    private fun requestWithdrawInfo() {
        // Each success refreshes the coin label, the tier grid and the notices from one JSON
        // object; each part is skipped when its key is missing or has the wrong type.
        WithdrawRequestHelper.getWithdrawList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                (resultData.data as JSONObject).apply {
                    (get("money") as? JSONObject)?.run {
                        // A missing rate becomes Int.MAX_VALUE and missing coins become 0. Only
                        // rate and coins are written here; the money label shows the stored money
                        // value.
                        UserInfoManager.rate = optInt("rate", Int.MAX_VALUE)
                        UserInfoManager.coins = optInt("coins", 0)
                        findViewById<TextView>(R.id.coinCountTextView).text =
                            "金币总额：${UserInfoManager.coins.toString()}"
                        findViewById<TextView>(R.id.currentMoneyTextView).text =
                            UserInfoManager.money.toString()
                    }
                    (get("cash_list") as? JSONArray)?.run {
                        withdrawData.clear()

                        // Stays -1 until the first tier with is_can_cash equal to 1 is found, so
                        // later cashable tiers do not move the default.
                        var defaultEnableIndex = -1
                        for (index in 0 until length()) {
                            val name = getJSONObject(index).optString("name")
                            val isOnce = getJSONObject(index).optInt("is_once")
                            val isCanCash = getJSONObject(index).optInt("is_can_cash")
                            if (isCanCash == 1 && defaultEnableIndex == -1) {
                                defaultEnableIndex = index
                            }

                            // The tier name is used as the money amount, and the coins needed are
                            // that amount times the rate, rounded; for example, name "0.3" with
                            // rate 10000 gives "3000".
                            withdrawData.add(
                                WithdrawData(
                                    name,
                                    (name.toFloat() * UserInfoManager.rate).roundToInt().toString(),
                                    isOnce == 1,
                                    isCanCash == 1,
                                    false
                                )
                            )
                        }
                        // The need-coins label and the coin check follow selectedPosition, kept on
                        // the tier marked selected.
                        if (withdrawData.isNotEmpty()) {
                            // maxOf falls back to the first tier when none is cashable: flags [0,
                            // 1, 1] select index 1, and [0, 0] select index 0.
                            selectedPosition = maxOf(defaultEnableIndex, 0)
                            withdrawData[selectedPosition].isSelected = true
                            findViewById<TextView>(R.id.needCoinsTextView).text = withdrawData[selectedPosition].coins
                        }
                        // If the adapter does not exist yet, it is later built from this same
                        // filled list, so nothing is lost.
                        withdrawAdapter?.notifyDataSetChanged()
                    }

                    // The notices replace the old ones; the switcher's factory and the loop are
                    // set up only at the first load with notices, while it has no views yet.
                    optJSONArray("notice")?.run {
                        noticeList.clear()
                        for (index in 0 until length()) {
                            noticeList.add(getString(index))
                        }
                    }?.takeIf { findViewById<TextSwitcher>(R.id.noticeTextSwitcher).childCount == 0 && noticeList.isNotEmpty() }?.let {
                        findViewById<TextSwitcher>(R.id.noticeTextSwitcher).apply {
                            setFactory(object : ViewSwitcher.ViewFactory {
                                override fun makeView(): TextView {
                                    return TextView(this@WithdrawActivity).apply {
                                        setTextColor(Color.WHITE)
                                        textSize = 11F
                                    }
                                }
                            })
                            // The first notice is set before the animations are assigned, so it
                            // appears without sliding in.
                            setText(noticeList.first())
                        }
                        createTextSwitcherAnimation()

                        // The loop starts with index 0, the notice already on screen, so the first
                        // rotation after two seconds shows index 1 (or 0 again when there is one
                        // notice).
                        val message = handler.obtainMessage().apply {
                            what = MESSAGE_NOTICE_LOOP
                            obj = 0
                        }
                        handler.sendMessageDelayed(message, 2000)
                    }
                }
            }
        })
    }

    /**
     * Returns the first item whose isSelected flag is set, or null when the list is empty or
     * nothing is selected.
     */
    private fun getSelectedWithdrawData(): WithdrawData? {
        withdrawData.forEach {
            if (it.isSelected) {
                return it
            }
        }
        return null
    }

    /**
     * The optional callback becomes the confirm listener; alerts built with only content and
     * confirm text pass no callback.
     */
    private fun showAlert(content: String, confirm: String, cancel: String? = null, callback: (() -> Unit)? = null) {
        SimpleAlert(
            context = this,
            content = content,
            confirm = confirm,
            cancel = cancel
        ).apply {
            setConfirmListener(callback)
            show()
        }
    }

    /**
     * The button is disabled before the call and re-enabled in both onResponseSucceed and
     * onResponseFailed, so a second request cannot start while one is pending.
     */
    private fun withdraw(withdrawData: WithdrawData) {
        changeWithdrawButtonStatues(false)

        RequestManager.retrofit
            .create(WithdrawRequest::class.java)
            .withdraw(withdrawData.money)
            .enqueue(object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // Only code 0 both reloads the info and posts RefreshTaskEvent; 8008 reloads
                    // the info without the event; every other code just shows an alert.
                    when (resultData.code) {
                        0 -> {
                            showAlert("提现成功，请注意查收微信到账情况", "好的")
                            requestWithdrawInfo()
                            EventBus.getDefault().post(RefreshTaskEvent())
                        }
                        8001 -> {
                            showAlert("账户不存在或已被封禁", "好的")
                        }
                        8002 -> {
                            showAlert("为了您的资金安全，提现需要绑定手机号", "立即绑定", "取消", {
                                startActivity(SingleTopIntent(this@WithdrawActivity, PhoneNumOperationActivity::class.java).apply {
                                    putExtra("EXTRA_BIND_PHONE_NUM", true)
                                })
                            })
                        }
                        8003 -> {
                            showAlert("为了您的资金安全，提现需要绑定微信", "立即绑定", "取消", {
                                WXManager.tryToBind(this@WithdrawActivity)
                            })
                        }
                        8004 -> {
                            showAlert("无法使用此提现档位", "好的")
                        }
                        8005 -> {
                            showAlert("一天只能提现一次，今日已经提现过", "好的")
                        }
                        8006 -> {
                            showAlert("金币数还不够哦，继续加油吧~", "好的")
                        }
                        8008 -> {
                            showAlert("提现申请已提交", "好的")
                            requestWithdrawInfo()
                        }
                        else -> {
                            showAlert("提现失败，错误码：${resultData.code}", "好的")
                        }
                    }

                    // Runs after whichever alert was shown, so the button comes back for every
                    // result code.
                    changeWithdrawButtonStatues(true)
                }

                // A failed request shows the generic error toast and also frees the button.
                override fun onResponseFailed() {
                    Toast.makeText(this@WithdrawActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                    changeWithdrawButtonStatues(true)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)

        findViewById<FrameLayout>(R.id.toolbar).setBackgroundColor(Color.WHITE)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.toolbarTitle).apply {
            text = "提现"
        }
        // Cached values are shown at once and then replaced when requestWithdrawInfo's response
        // arrives.
        findViewById<TextView>(R.id.coinCountTextView).apply {
            text = "金币总额：${UserInfoManager.coins.toString()}"
        }
        findViewById<TextView>(R.id.currentMoneyTextView).apply {
            text = UserInfoManager.money.toString()
        }
        findViewById<TextView>(R.id.menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(SingleTopIntent(this@WithdrawActivity, WithdrawRecordActivity::class.java))
            }
        })

        // The request starts before the grid exists; the response fills the shared list either
        // way.
        requestWithdrawInfo()

        // Posting to the RecyclerView delays setup until after layout, so its width is known and
        // can be passed to the adapter.
        findViewById<RecyclerView>(R.id.withdrawMoneyGrid).post(object : Runnable {
            override fun run() {
                findViewById<RecyclerView>(R.id.withdrawMoneyGrid).apply {
                    layoutManager = object : GridLayoutManager(this@WithdrawActivity, 3) {}
                    withdrawAdapter = WithdrawAdapter(withdrawData, this@WithdrawActivity.findViewById<RecyclerView>(R.id.withdrawMoneyGrid).width)
                    withdrawAdapter?.setOnItemClickListener(object : OnItemClickListener {
                        // A click clears every flag, marks the tapped tier and updates the
                        // need-coins label and selectedPosition, so all three agree.
                        override fun onClick(view: View, index: Int) {
                            withdrawData.forEach {
                                it.isSelected = false
                            }
                            withdrawData[index].isSelected = true
                            withdrawAdapter?.notifyDataSetChanged()
                            this@WithdrawActivity.findViewById<TextView>(R.id.needCoinsTextView).text =
                                withdrawData[index].coins
                            selectedPosition = index
                        }
                    })
                    adapter = withdrawAdapter
                }
            }
        })

        findViewById<Button>(R.id.withdrawButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicks within 1000 ms of the last accepted one are ignored; the time is recorded
                // only after the list is known to be non-empty.
                if (System.currentTimeMillis() - lastClickWithdrawButtonTime < 1000) {
                    return
                }
                if (withdrawData.size <= 0) {
                    return
                }
                lastClickWithdrawButtonTime = System.currentTimeMillis()

                // The checks run in a fixed order: enough coins, logged in, WeChat bound, phone
                // bound, then tier enabled. A coins string that does not parse counts as 0, so it
                // passes; needing "3000" with 2500 coins shows the alert.
                if ((withdrawData[selectedPosition].coins.toIntOrNull() ?: 0) > UserInfoManager.coins) {
                    showAlert("金币数还不够哦，继续加油吧~", "好的")
                } else if (!UserInfoManager.isLogin()) {
                    showAlert("需要登录后才能提现哦~", "去登录", "取消", {
                        startActivity(SingleTopIntent(this@WithdrawActivity, LoginPathChooseActivity::class.java))
                    })
                } else if (UserInfoManager.userInfo?.weixinId?.let { it.isBlank() } == true) {
                    showAlert("为了您的资金安全，提现需要绑定微信", "立即绑定", "取消", {
                        WXManager.tryToBind(this@WithdrawActivity)
                    })
                } else if (UserInfoManager.userInfo?.phone?.let { it.isBlank() } == true) {
                    showAlert("为了您的资金安全，提现需要绑定手机号", "立即绑定", "取消", {
                        startActivity(SingleTopIntent(this@WithdrawActivity, PhoneNumOperationActivity::class.java).apply {
                            putExtra("EXTRA_BIND_PHONE_NUM", true)
                        })
                    })
                } else getSelectedWithdrawData()?.run {
                    if (enable) {
                        withdraw(this)
                    } else {
                        showAlert("无法使用此提现档位", "好的")
                    }
                }
            }
        })
        // Puts the button in its ready state before any request has been made.
        changeWithdrawButtonStatues(true)
    }
}
