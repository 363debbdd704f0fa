package com.common.walker.common.utils

import android.view.View

object AnimationUtil {

    /**
     * Fades the view out and leaves it INVISIBLE, so it keeps its place in the layout.
     */
    fun fadeOutAnim(view: View) {
        view.animate().alpha(0f).setDuration(300).withEndAction {
            view.visibility = View.INVISIBLE
            view.alpha = 1f
        }.start()
    }
}
