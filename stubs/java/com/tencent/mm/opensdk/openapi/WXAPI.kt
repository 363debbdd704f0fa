/*
 * Stand-in for WeChat's OpenSDK (com.tencent.mm.opensdk), WeChat being a sign-in and share service
 * that can't be had here: Maven Central serves the SDK, but it only passes requests on to an
 * installed WeChat app. This stand-in plays WeChat's part: it grants every well-formed request and
 * hands the answer, on the main thread, to the app's event handler, as WeChat's trip back through
 * the app would. Only what the app calls is here.
 */
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq)
    fun onResp(resp: BaseResp)
}

interface IWXAPI {
    fun registerApp(appId: String): Boolean

    /** Sends a request to WeChat; false when WeChat can't take it. */
    fun sendReq(req: BaseReq): Boolean

    /** Stand-in only: where WeChat's answers go (WeChat itself sends them back through an activity). */
    fun setEventHandler(handler: IWXAPIEventHandler?)
}

object WXAPIFactory {
    fun createWXAPI(context: Context, appId: String, checkSignature: Boolean): IWXAPI = StandInWXAPI(appId)
}

private class StandInWXAPI(private var appId: String) : IWXAPI {
    private var handler: IWXAPIEventHandler? = null

    override fun registerApp(appId: String): Boolean {
        this.appId = appId
        return true
    }

    override fun setEventHandler(handler: IWXAPIEventHandler?) {
        this.handler = handler
    }

    override fun sendReq(req: BaseReq): Boolean {
        val resp: BaseResp = when {
            // The user agrees; the authorisation code is made from the request.
            req is SendAuth.Req && !req.scope.isNullOrEmpty() ->
                SendAuth.Resp().apply {
                    code = "$appId.${req.scope}.${req.transaction}"
                    state = req.state
                }
            req is SendMessageToWX.Req && req.message?.mediaObject != null -> SendMessageToWX.Resp()
            else -> return false
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK
        resp.transaction = req.transaction
        Handler(Looper.getMainLooper()).post { handler?.onResp(resp) }
        return true
    }
}
