/*
 * Wires up the check-in RecyclerView when run: a non-scrolling horizontal layout manager, the
 * view's width passed to the adapter, then the adapter and its item click handler.
 */
package com.common.walker.modules.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.R

class CheckInSetup(val fragment: HomeFragment) : Runnable {
    override fun run() {
        fragment.view!!.findViewById<RecyclerView>(R.id.checkInRecyclerView)?.let {
            it.layoutManager = NonScrollingLinearLayoutManager(fragment.activity, LinearLayoutManager.HORIZONTAL, false)

        }
        // The width is 0 when the view is missing or not yet measured.
        fragment.checkAdapter.recyclerViewWidth = fragment.view!!.findViewById<RecyclerView>(R.id.checkInRecyclerView)?.width?:0
        fragment.view!!.findViewById<RecyclerView>(R.id.checkInRecyclerView)?.adapter = fragment.checkAdapter
        fragment.checkAdapter.setOnItemClickListener(CheckInItemClick(this))
    }
}
