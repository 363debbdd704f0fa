package com.ruichengtaihe.walker.wxapi

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.common.walker.Constants
import com.common.walker.R
import com.common.walker.UserInfoManager
import com.common.walker.common.LoginEvent
import com.common.walker.common.WXShareSuccessEvent
import com.common.walker.common.view.SimpleAlert
import com.common.walker.request.BaseCallback
import com.common.walker.request.LoginRequest
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.prinotec.cnframework.HBActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import java.lang.ref.WeakReference

/**
 * WeChat login, binding and sharing. WeChat answers in onResp on the main thread: an authorisation
 * code goes to the server (login or bind, told apart by the request's state), a finished share
 * posts WXShareSuccessEvent.
 */
object WXManager : IWXAPIEventHandler {
    private const val STATE_LOGIN = "login"
    private const val STATE_BIND = "bind"

    private val request by lazy { RequestManager.retrofit.create(LoginRequest::class.java) }
    private var api: IWXAPI? = null
    private lateinit var context: Context
    /** The screen that asked to bind, which asks again when the WeChat belongs to another account. */
    private var bindActivity: WeakReference<Activity>? = null

    private fun api(activity: Activity): IWXAPI {
        context = activity.applicationContext
        return api ?: WXAPIFactory.createWXAPI(context, Constants.wxAppId, true).also {
            it.registerApp(Constants.wxAppId)
            it.setEventHandler(this)
            api = it
        }
    }

    fun tryToLogin(activity: Activity) {
        authorize(activity, STATE_LOGIN)
    }

    fun tryToBind(activity: Activity) {
        bindActivity = WeakReference(activity)
        authorize(activity, STATE_BIND)
    }

    private fun authorize(activity: Activity, state: String) {
        api(activity).sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
            transaction = "$state${System.currentTimeMillis()}"
        })
    }

    /**
     * Shares the app, with the user's invitation code when there is one, to a WeChat chat.
     * requestCode tags the share: 100 invites a friend, 101 shares to a friend.
     */
    fun inviteFriend(activity: Activity, requestCode: Int) {
        val invitationCode = UserInfoManager.userInfo?.invitationCode
        val text = activity.getString(R.string.app_name) +
                if (invitationCode.isNullOrEmpty()) "" else " 邀请码：$invitationCode"
        api(activity).sendReq(SendMessageToWX.Req().apply {
            message = WXMediaMessage(WXTextObject(text)).apply { description = text }
            transaction = "share$requestCode"
        })
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // A refused or cancelled request changes nothing.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            return
        }
        when (resp) {
            is SendAuth.Resp -> if (resp.state == STATE_BIND) bind(resp.code.orEmpty()) else login(resp.code.orEmpty())
            is SendMessageToWX.Resp -> EventBus.getDefault().post(WXShareSuccessEvent())
        }
    }

    /**
     * Stores the token as the phone login does; LoginPathChooseActivity then opens MainActivity on
     * the LoginEvent.
     */
    private fun login(code: String) {
        request.weixinLogin(code).enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val token = (resultData.data as JSONObject).optString("token")
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE && token.isNotEmpty()) {
                    UserInfoManager.token = token
                    EventBus.getDefault().post(LoginEvent())
                    UserInfoManager.updateUserInfo()
                }
                Toast.makeText(context, resultData.msg, Toast.LENGTH_LONG).show()
            }

            override fun onResponseFailed() {
                Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The refreshed user info (weixin_id) marks WeChat as bound on every screen. A WeChat held by
     * another account (8093) is force-bound with the same code once the user confirms.
     */
    private fun bind(code: String, force: Boolean = false) {
        (if (force) request.forceBindWeixin(code) else request.weixinBind(code)).enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val activity = bindActivity?.get() as? HBActivity
                if (resultData.code == 8093 && activity != null) {
                    activity.showDialog(SimpleAlert(activity, "该微信已被其他账号绑定，继续绑定将会丢失其他账户数据", "继续绑定", "取消").apply {
                        setConfirmListener { bind(code, true) }
                    })
                    return
                }
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                    UserInfoManager.updateUserInfo()
                }
                Toast.makeText(context, resultData.msg, Toast.LENGTH_LONG).show()
            }

            override fun onResponseFailed() {
                Toast.makeText(context, "绑定失败", Toast.LENGTH_LONG).show()
            }
        })
    }
}
