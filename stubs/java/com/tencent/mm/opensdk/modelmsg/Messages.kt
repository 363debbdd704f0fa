/*
 * Stand-in for WeChat's OpenSDK authorisation and share messages (see openapi/WXAPI.kt).
 */
package com.tencent.mm.opensdk.modelmsg

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class SendAuth private constructor() {
    class Req : BaseReq() {
        var scope: String? = null
        var state: String? = null
    }

    class Resp : BaseResp() {
        var code: String? = null
        var state: String? = null
    }
}

class SendMessageToWX private constructor() {
    class Req : BaseReq() {
        var message: WXMediaMessage? = null
    }

    class Resp : BaseResp()
}

/**
 * Only media and a description exist here, while the SDK's message also has a title.
 */
class WXMediaMessage(var mediaObject: IMediaObject? = null) {
    var description: String? = null

    interface IMediaObject
}

class WXTextObject(var text: String? = null) : WXMediaMessage.IMediaObject
