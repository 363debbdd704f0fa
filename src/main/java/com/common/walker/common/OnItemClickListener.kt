package com.common.walker.common

import android.view.View

/**
 * A tap on a list row: the row's view and its position in the adapter.
 */
interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
