/*
 * Keeps the main thread alive after selected exceptions by running the main looper's message loop
 * inside its own endless retry loop. installForMainLooper posts a runnable at the front of the
 * main queue. That runnable calls Looper.loop() repeatedly, so a Throwable thrown while handling
 * any later message lands in its catch block. checkIgnorableForMainLooper decides whether to
 * swallow it. removeCrashGuardElement strips the runnable's own frame from the trace, and an
 * unignorable Throwable is then rethrown.
 */
package com.common.walker

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

object CrashGuard {
    const val TAG = "CrashGuard"

    fun installForMainLooper() {
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(object: Runnable {
            override fun run() {
                // Keep the main looper running after ignorable exceptions
                while (true) {
                    try {
                        Looper.loop()
                    } catch (e: Throwable) {
                        if (checkIgnorableForMainLooper(e)) {
                            Log.e(TAG, "Main thread Throwable ignored: $e")

                            try {
                                removeCrashGuardElement(e, this)
                            } catch (e: Exception) {
                                // 忽略
                            }
                        } else {
                            removeCrashGuardElement(e, this)
                            throw e
                        }
                    }
                }
            }
        })
    }

    /**
     * Causes are handled first, and a self-referencing cause is skipped. Only the first frame
     * whose class name matches is removed from each throwable.
     */
    private fun removeCrashGuardElement(throwable: Throwable?, thiz: Any) {
        if (throwable == null) {
            return
        }

        if (throwable.cause != null && throwable.cause != throwable) {
            removeCrashGuardElement(throwable.cause, thiz)
        }

        val list: MutableList<StackTraceElement> = ArrayList(
                throwable.stackTrace.toList()
        )
        for (ste in list) {
            if (TextUtils.equals(thiz.javaClass.name, ste.className)) {
                list.remove(ste)
                Log.i(TAG, "$throwable removed trace at $ste")
                break
            }
        }
        throwable.stackTrace = list.toTypedArray<StackTraceElement>()
    }

    private fun checkIgnorableForMainLooper(throwable: Throwable?): Boolean {
        if (throwable == null) {
            return false
        }

        val message = throwable.message

        if (message != null) {
            // The simple class name must be exactly RuntimeException, so subclasses are never
            // ignored.
            if (throwable.javaClass.simpleName == "RuntimeException" && message.contains("Package not found: com.google.android.webview")) {
                return true
            }

            if (throwable.javaClass.simpleName == "RuntimeException" && message.contains("Package not found: com.huawei.webview")) {
                return true
            }
        }

        return false
    }
}
