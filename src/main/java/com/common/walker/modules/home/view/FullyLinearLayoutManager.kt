package com.common.walker.modules.home.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list laid out at its full height, for a RecyclerView inside a scrolling page: the
 * page scrolls, the list itself does not.
 */
class FullyLinearLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
