package com.common.walker

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import walker.backend.BackendServer

/**
 * One backend stand-in for the whole test run, on a free port of 127.0.0.1; the app reaches it
 * through the walker.baseUrl property, which RequestManager reads once.
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer(0).apply {
            start()
            System.setProperty("walker.baseUrl", "http://127.0.0.1:${port()}/")
        }
    }

    /** Runs the main looper until the condition holds (replies arrive there), at most 10 s. */
    fun waitFor(condition: () -> Boolean) {
        server
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
