package com.prinotec.cnadunion.adtype

/**
 * The size the caller wants, in dp; a height of 0 leaves it to the ad.
 */
data class HBAdParams(val width: Float, val height: Float)
