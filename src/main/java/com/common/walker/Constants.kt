/*
 * Supplies app-wide configuration values: fixed identifiers, ad placement keys that are the same
 * for every channel, and placement keys that depend on the distribution channel. The
 * channel-dependent properties are computed getters that read RequestManager.channelId on every
 * access. A placement name therefore follows the channel id current at the moment of the call, not
 * the one present when the object was first loaded. Each of those getters maps the ids "001",
 * "004" and "006" to a suffixed variant of its base name. Any other id falls back to the bare base
 * name.
 */
package com.common.walker

import com.common.walker.request.RequestManager

object Constants {
    /**
     * These getters return the same literal on every call; they hold no state.
     */
    val wxAppId: String
        get() = "YOUR_WX_APP_ID"
    val youmengId: String
        get() = "YOUR_UMENG_APP_KEY"
    val adId: String
        get() = "19"
    val appId: String
        get() = "4"
    /**
     * An unlisted id such as "007", or an empty one, reaches the else branch and yields "splash".
     * A new channel needs its own branch here and in every sibling getter, or it silently gets the
     * base names.
     */
    val adPlacementSplash: String
        get() = when (RequestManager.channelId) {
            "001" -> "splash_oppo"
            "004" -> "splash_huawei"
            "006" -> "splash_toutiao"
            else -> "splash"
        }
    val tuiyaId: Int
        get() = 0
    val adPlacementRewardVideoSport: String
        get() = when (RequestManager.channelId) {
            "001" -> "sport_reward_video_oppo"
            "004" -> "sport_reward_video_huawei"
            "006" -> "sport_reward_video_toutiao"
            else -> "sport_reward_video"
        }
    val adPlacementInterstitialSport: String
        get() = when (RequestManager.channelId) {
            "001" -> "sport_interstitial_oppo"
            "004" -> "sport_interstitial_huawei"
            "006" -> "sport_interstitial_toutiao"
            else -> "sport_interstitial"
        }
    val adPlacementRewardVideo: String
        get() = when (RequestManager.channelId) {
            "001" -> "reward_video_oppo"
            "004" -> "reward_video_huawei"
            "006" -> "reward_video_toutiao"
            else -> "reward_video"
        }
    val adPlacementInterstitialCheckIn: String
        get() = when (RequestManager.channelId) {
            "001" -> "check_in_interstitial_oppo"
            "004" -> "check_in_interstitial_huawei"
            "006" -> "check_in_interstitial_toutiao"
            else -> "check_in_interstitial"
        }
    val adPlacementExpressCheckIn: String
        get() = when (RequestManager.channelId) {
            "001" -> "check_in_express_oppo"
            "004" -> "check_in_express_huawei"
            "006" -> "check_in_express_toutiao"
            else -> "check_in_express"
        }
    /**
     * These keys are the same for every channel. Being const val, they are inlined at each use
     * site, so changing one means recompiling its callers.
     */
    const val AD_PLACEMENT_INTERSTITIAL_BACK_TO_LAUNCHER = "back_to_launcher"
    const val AD_PLACEMENT_INTERSTITIAL_CLOSE_ALERT = "close_interstitial"
    const val AD_PLACEMENT_EXPRESS_MATCH_BOTTOM = "match_bottom"
    const val AD_PLACEMENT_EXPRESS_LUCK_DRAW_BOTTOM = "luck_draw_bottom"
    const val AD_PLACEMENT_EXPRESS_ME_BOTTOM = "me_bottom"
    const val AD_PLACEMENT_EXPRESS_EARN_BOTTOM = "earn_bottom"
    /**
     * The suffix on these breakthrough keys is fixed in the key itself rather than chosen by
     * channelId.
     */
    const val AD_PLACEMENT_BREAKTHROUGH_REWARD_VIDEO_TT  = "breakthrough_reward_video_tt"
    const val AD_PLACEMENT_BREAKTHROUGH_INTERSTITIAL_TT  = "breakthrough_interstitial_tt"
    const val AD_PLACEMENT_BREAKTHROUGH_REWARD_VIDEO_ONEWAY = "breakthrough_reward_video_oneway"
    const val AD_PLACEMENT_BREAKTHROUGH_REWARD_VIDEO_QQ  = "breakthrough_reward_video_qq"
    const val AD_PLACEMENT_BREAKTHROUGH_INTERSTITIAL_QQ  = "breakthrough_interstitial_qq"
    val adPlacementInterstitialBottomNavigationSwitch: String
        get() = when (RequestManager.channelId) {
            "001" -> "bottom_navigation_switch_oppo"
            "004" -> "bottom_navigation_switch_huawei"
            "006" -> "bottom_navigation_switch_toutiao"
            else -> "bottom_navigation_switch"
        }
    val adPlacementExpressHomeBottom: String
        get() = when (RequestManager.channelId) {
            "001" -> "home_bottom_oppo"
            "004" -> "home_bottom_huawei"
            "006" -> "home_bottom_toutiao"
            else -> "home_bottom"
        }
    val adPlacementExpressGetCoins: String
        get() = when (RequestManager.channelId) {
            "001" -> "get_coins_oppo"
            "004" -> "get_coins_huawei"
            "006" -> "get_coins_toutiao"
            else -> "get_coins"
        }
    val adPlacementInterstitialStepWithdraw: String
        get() = when (RequestManager.channelId) {
            "001" -> "step_withdraw_oppo"
            "004" -> "step_withdraw_huawei"
            "006" -> "step_withdraw_toutiao"
            else -> "step_withdraw"
        }

    /**
     * This string is the storage key under which the policy-agreement flag is saved. Changing its
     * value would make a flag stored earlier unreachable.
     */
    const val MMKV_HAS_AGREE_POLICY = "MMKV_HAS_AGREED_POLICY"

}
