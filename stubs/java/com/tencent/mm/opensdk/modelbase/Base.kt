/*
 * Stand-in for WeChat's OpenSDK request and answer bases (see openapi/WXAPI.kt).
 */
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
    var transaction: String? = null
}

abstract class BaseResp {
    var errCode = 0
    var transaction: String? = null

    object ErrCode {
        const val ERR_OK = 0
    }
}
