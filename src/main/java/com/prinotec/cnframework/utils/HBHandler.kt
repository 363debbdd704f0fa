package com.prinotec.cnframework.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * A main-looper handler that passes its messages to the target.
 */
class HBHandler(private val target: IHandler) : Handler(Looper.getMainLooper()) {

    interface IHandler {
        fun handleMessage(message: Message)
    }

    override fun handleMessage(msg: Message) {
        target.handleMessage(msg)
    }
}
