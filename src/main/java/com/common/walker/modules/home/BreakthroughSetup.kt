/*
 * Wires up the fragment's breakthrough RecyclerView when run: it installs a non-scrolling
 * horizontal layout manager, gives the adapter the view's width, attaches the adapter and
 * registers the item click handler.
 */
package com.common.walker.modules.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.walker.R

class BreakthroughSetup(val fragment: HomeFragment) : Runnable {
    override fun run() {
        fragment.view!!.findViewById<RecyclerView>(R.id.breakthroughRecyclerView)?.let {
            it.layoutManager = BreakthroughLayoutManager(setup = this, context = fragment.activity, orientation = LinearLayoutManager.HORIZONTAL, reverseLayout = false)
        }
        // The width is 0 if the RecyclerView is not found or has not been measured yet when run
        // executes.
        fragment.breakthroughAdapter.recyclerViewWidth = fragment.view!!.findViewById<RecyclerView>(R.id.breakthroughRecyclerView)?.width?: 0
        fragment.view!!.findViewById<RecyclerView>(R.id.breakthroughRecyclerView)?.adapter = fragment.breakthroughAdapter
        fragment.breakthroughAdapter.setOnItemClickListener(BreakthroughItemClick(this))
    }
}
