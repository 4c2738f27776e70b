package com.minonix.iportal.service.async;

import android.os.Handler;
import android.os.Looper;

public class AsyncUtil {

    /** Runs the task now when on the main thread, else posts it to the main thread. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
