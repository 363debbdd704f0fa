/*
 * Stand-in for Huawei's task (com.huawei.hmf:tasks): a task that has succeeded, whose listeners
 * are called on the main looper.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public Exception getException() {
        return null;
    }
}
