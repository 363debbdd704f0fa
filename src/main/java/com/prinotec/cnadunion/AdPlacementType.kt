package com.prinotec.cnadunion

/**
 * The ad types. typeId is the id the ad config and the app's server use.
 */
enum class AdPlacementType(val typeId: Int, val typeName: String) {
    SPLASH(1, "splash"),
    REWARD_VIDEO(2, "reward_video"),
    VIDEO(6, "video"),
    INTERSTITIAL(3, "interstitial"),
    EXPRESS(4, "express"),
    BANNER(5, "banner")
}
