/*
 * When an animation ends, it waits 3000 ms on the fragment's handler, then plays
 * doubleCoinModeAnimationView again if the view has that Lottie view.
 */
package com.common.walker.modules.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.common.walker.R

class DoubleCoinAnimationListener(private val fragment: HomeFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.handler.postDelayed({
            fragment.requireView().findViewById<LottieAnimationView>(R.id.doubleCoinModeAnimationView)
                ?.playAnimation()
        }, 3000)
    }
}
