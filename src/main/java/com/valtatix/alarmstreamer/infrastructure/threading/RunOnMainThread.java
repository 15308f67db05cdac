/*
 * Runs a task on the main thread. It runs at once when the caller is already on that thread;
 * otherwise it is posted to the main looper and runs later.
 */
package com.valtatix.alarmstreamer.infrastructure.threading;

import android.os.Handler;
import android.os.Looper;

public class RunOnMainThread {
    static public void call(Task task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.call();
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> task.call());
    }
}
