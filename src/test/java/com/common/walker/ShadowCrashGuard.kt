package com.common.walker

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric runs the main looper itself, from the test's thread: the guard's nested
 * Looper.loop() would keep that thread for good, so under the host the guard is not installed.
 */
@Implements(CrashGuard::class)
class ShadowCrashGuard {
    @Implementation
    fun installForMainLooper() {
    }
}
