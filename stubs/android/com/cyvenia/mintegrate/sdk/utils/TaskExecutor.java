// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs callbacks to the caller on the main thread, and page submissions on a thread of their own. */
public class TaskExecutor {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) { main.post(task); }
    public static void post(Runnable task) { main.post(task); }
    public static void runOnMainThread(Runnable task) { main.post(task); }
    public static void runInBackground(Runnable task) { new Thread(task).start(); }
}
