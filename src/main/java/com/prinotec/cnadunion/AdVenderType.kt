package com.prinotec.cnadunion

/**
 * The ad vendors. typeId is the id the ad config and the app's server use.
 */
enum class AdVenderType(val typeId: Int) {
    TT(1),
    QQ(2),
    ONEWAY(3),
    TUIYA(4)
}
