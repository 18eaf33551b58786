// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.util;

import android.os.Handler;
import android.os.Looper;

/** One shared 30 s timer for reader requests; the registered listener hears when it runs out. */
public class TimeoutManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Listener listener;
    private static final Runnable expire = () -> {
        if (listener != null) listener.onTimerComplete();
    };

    public static void register(Listener timeoutListener) {
        listener = timeoutListener;
    }

    public static void start() {
        handler.removeCallbacks(expire);
        handler.postDelayed(expire, 30000);
    }

    public static void stop() {
        handler.removeCallbacks(expire);
    }

    public static void cancel() {
        stop();
        listener = null;
    }

    public interface Listener {
        void onTimerComplete();
    }
}
