// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.util.Log;

public class AppLogger {
    public static void log(String message) { Log.d("Mintegrate", String.valueOf(message)); }
    public static void log(String tag, String message) { Log.d(tag, String.valueOf(message)); }
    public static void debug(String tag, String message) { Log.d(tag, String.valueOf(message)); }
    public static void info(String tag, String message) { Log.i(tag, String.valueOf(message)); }
    public static void error(String tag, String message) { Log.e(tag, String.valueOf(message)); }
    public static void logError(String tag, String message) { error(tag, message); }
}
