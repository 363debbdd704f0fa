/*
 * A loaded ad carrying its placement, its config and its load time for pool expiry.
 */
package com.prinotec.cnadunion.adtype

import com.prinotec.cnadunion.AdInfo

abstract class HBBaseAd(
    val adPlacement: String,
    val adInfo: AdInfo,
    var loadedTime: Long
)
