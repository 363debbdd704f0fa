/*
 * LinearLayoutManager that reports it can scroll neither horizontally nor vertically, so its
 * RecyclerView ignores scroll gestures.
 */
package com.common.walker.modules.home

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
