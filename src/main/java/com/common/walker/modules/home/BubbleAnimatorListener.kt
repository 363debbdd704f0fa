/*
 * Moves the bubble vertically on every animation frame, using the animator's value, which must be
 * a Float, as translationY.
 */
package com.common.walker.modules.home

import android.animation.ValueAnimator
import android.widget.TextView

class BubbleAnimatorListener(private val bubble: TextView?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        bubble?.translationY = animation.animatedValue as Float
    }

}
