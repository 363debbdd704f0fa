/*
 * Keeps the signed-in user's state for the whole process: profile, login token, coin balance and
 * two conversion rates. Assigning userInfo, stepToCoinsRate or coins posts an EventBus event, so
 * subscribers can refresh. Writing the token saves it to HBMMKV, and reading it loads it back when
 * the field is empty. isLogin and authorization both come from the token. updateUserInfo fetches
 * the profile and stores it through the userInfo setter, which posts the change event.
 */
package com.common.walker

import com.common.walker.common.CoinsChangedEvent
import com.common.walker.common.StepToCoinsRateChangedEvent
import com.common.walker.common.UserInfoChangedEvent
import com.common.walker.request.BaseCallback
import com.common.walker.request.RequestManager
import com.common.walker.request.ResultData
import com.common.walker.request.UserRequestHelper
import com.google.gson.Gson
import com.prinotec.cnframework.mmkv.HBMMKV
import org.greenrobot.eventbus.EventBus

object UserInfoManager {
    const val TAG = "UserInfoManager"
    const val MMKV_USER_LOGIN_TOKEN = "MMKV_USER_LOGIN_TOKEN"

    var userInfo: UserInfo? = null
        set(value) {
            // Every assignment, including null or an unchanged value, hands a new
            // UserInfoChangedEvent to EventBus.getDefault().post.
            field = value
            EventBus.getDefault().post(UserInfoChangedEvent())
        }
    var token: String = ""
        get() {
            // An empty value is looked up in HBMMKV on every read. After a logout, the stored
            // value is also empty, so each read keeps returning empty and isLogin stays false.
            if (field.isEmpty()) {
                field = HBMMKV.getString(MMKV_USER_LOGIN_TOKEN, "")
            }
            return field
        }
        set(value) {
            field = value

            HBMMKV.putString(MMKV_USER_LOGIN_TOKEN, value)
        }

    val authorization: String
        get() {
            // Example: a token of abc gives "Bearer abc"; with no token the result is "Bearer "
            // with nothing after it.
            return "Bearer ${UserInfoManager.token}"
        }

    /**
     * Starts at 10000.0 until something assigns it. Each assignment posts
     * StepToCoinsRateChangedEvent, even when the value is unchanged.
     */
    var stepToCoinsRate: Double = 10000.0
        set(value) {
            field = value
            EventBus.getDefault().post(StepToCoinsRateChangedEvent())
        }

    //用户金币总余额（按 rate 换算为金额，见 money）
    var coins: Int = 0
        set(value) {
            field = value
            EventBus.getDefault().post(CoinsChangedEvent())
        }

    /**
     * Example: coins 12345 with rate 10000 gives 1.2345, formatted with two decimals as "1.23".
     * The zero check on rate keeps the float division from giving Infinity.
     */
    val money: String
        get() {
            return if (coins == 0 || rate == 0) {
                "0"
            } else {
                String.format("%.2f", coins.toFloat() / rate)
            }
        }

    /**
     * Unlike coins, changing rate posts no event, so a displayed money value is not refreshed when
     * only the rate changes.
     */
    var rate: Int = 0

    fun isLogin(): Boolean {
        return token.isNotEmpty()
    }


    fun updateUserInfo() {
        UserRequestHelper.getUserInfo(object :
            BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // Only a successful response replaces userInfo. On failure or a refusal the
                // previous value is kept.
                if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) return
                // The data payload is turned back into a JSON string and parsed again as a
                // UserInfo. The assignment goes through the setter, which posts
                // UserInfoChangedEvent.
                userInfo =
                    Gson().fromJson(resultData.data.toString(), UserInfo::class.java)
            }
        })
    }

}
