package com.prinotec.cnframework.utils

import android.content.Context

object HBDisplayUtil {

    fun screenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun dp2Px(context: Context, dp: Float) = dp * context.resources.displayMetrics.density

    fun px2Dp(context: Context, px: Float) = px / context.resources.displayMetrics.density
}
