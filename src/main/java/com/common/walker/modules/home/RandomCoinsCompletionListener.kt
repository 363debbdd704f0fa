package com.common.walker.modules.home

import android.media.MediaPlayer

/**
 * Frees the coin sound's player once it has played.
 */
class RandomCoinsCompletionListener(private val mediaPlayer: MediaPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        mediaPlayer.release()
    }
}
