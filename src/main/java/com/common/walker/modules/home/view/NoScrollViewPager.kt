/*
 * A ViewPager that ignores all touch input, so pages change only from code, for example through
 * setCurrentItem.
 */
package com.common.walker.modules.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Never takes a gesture away from child views, so swipes reach the pages themselves.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * Never consumes a touch, so the pager itself cannot be dragged.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
