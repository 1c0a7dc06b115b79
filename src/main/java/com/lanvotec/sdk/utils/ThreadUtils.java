/*
 * Queues a task on the main looper, so it runs later even when called from the main thread.
 */
package com.lanvotec.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static void runInUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
