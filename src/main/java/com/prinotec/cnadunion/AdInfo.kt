package com.prinotec.cnadunion

/**
 * One vendor's ad for a placement, as the ad config lists it. adRequestInterval and adExpireTime
 * are in seconds; a higher adSortWeight comes first in the pool.
 */
data class AdInfo(
    val adId: String,
    val adVendorType: Int,
    val adVendorTypeName: String,
    val adRequestInterval: Long,
    val adExpireTime: Long,
    val adSortWeight: Int
)
