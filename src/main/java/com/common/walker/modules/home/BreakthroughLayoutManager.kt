/*
 * Lays out the breakthrough list with the given orientation but refuses scrolling on both axes, so
 * drags never move the row.
 */
package com.common.walker.modules.home

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class BreakthroughLayoutManager(private val setup: BreakthroughSetup, context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
